/*
 * Dispatches numbered requests from the caller to Android services: notify turns a numeric event
 * code and a string parameter into a call to one handler and returns that handler's string result,
 * usually empty, a "0"/"1" style flag, or JSON text. Several operations start work that finishes
 * later and are then polled with a second event, such as DIALOG with GETDIALOGRESULT,
 * ANDROIDDOWNLOAD with ANDROIDGETDOWNLOADSTATUS, and PURCHASE with PURCHASESTATUS. Shared state
 * lives in static fields (payResult, loginStuta, userId, mPurchase, acc) and in the per-instance
 * download map and dialog flags. UI work is posted to the activity's UI thread or to Handlers
 * bound to the constructing thread, while downloads, payment calls and dialog posting run on new
 * threads. A separate payment path builds and signs an order string, submits it with PayTask on a
 * worker thread and feeds the status back through mHandler into payResult.
 */
package com.sysaria.android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sysaria.alipay.PayResult;
import com.sysaria.alipay.SignUtils;
import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.notifycation.Receiver;
import com.sysaria.android.util.IapConfig;
import com.sysaria.android.util.Purchase;
import com.sysaria.android.util.SkuDetails;
import com.trinitigames.mwsg.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyEvent {
    /**
     * Event codes the caller passes as decimal text to notify; each selects one case of its
     * switch, and a code with no case yields an empty string.
     */
    public static final int INITAD = 0;
    public static final int SHOWAD = 1;
    public static final int HIDEAD = 2;

    /**
     * PURCHASE starts a purchase, PURCHASESTATUS reads payResult, and the purchase detail codes
     * further down read fields of mPurchase.
     */
    public static final int INITPURCHASE = 3;
    public static final int PURCHASE = 4;
    public static final int PURCHASESTATUS = 5;

    /**
     * LOGIN updates loginStuta and userId; GETLOGINSTATUS returns loginStuta as it currently
     * stands.
     */
    public static final int LOGIN = 6;
    public static final int GETLOGINSTATUS = 7;

    public static final int OPENURL = 8;
    public static final int OPENEMAIL = 9;
    public static final int VERSION = 10;
    public static final int DIALOG = 11;
    public static final int GETDIALOGRESULT = 12;
    public static final int ENABLEACC = 13;
    /**
     * These two constants share their names with the methods getDeviceName and getPackageName;
     * inside notify the case labels resolve to the constants and the parenthesised calls to the
     * methods.
     */
    public static final int getDeviceName = 112;
    public static final int getPackageName = 111;

    public static final int NETWORKSTATE = 19;
    public static final int DEVICEID = 20;
    public static final int UUID = 21;
    public static final int APPVERSION = 22;
    public static final int PURCHASETOKEN = 23;
    public static final int PURCHASEORDERID = 24;
    public static final int PURCHASESIGNATURE = 25;
    public static final int PURCHASEINFO = 26;
    public static final int RESETPURCHASESTATUS = 27;

    public static final int COUNTRYID = 28;
    public static final int GETPURCHASEID = 29;
    public static final int LANGUAGE = 31;
    public static final int INPUTTYPE = 32;
    public static final int ISGOOGLEPLAY = 35;
    public static final int PUSHNOTIFICATION = 38;
    public static final int CANCELALLNOTIFICATION = 39;
    public static final int ANDROIDDOWNLOAD = 40;
    public static final int ANDROIDGETDOWNLOADSTATUS = 41;

    /**
     * Codes from 99 upward cover debug logging, quitting, splash hiding and account queries;
     * SETPRICE (103) is declared further down but is dispatched like the rest.
     */
    public static final int ANDROIDDEBUG = 99;
    public static final int HIDESPLASH = 100;
    public static final int ANDROIDQUIT = 101;
    public static final int HOOLAIEVENT = 102;
    public static final int LOGOUT = 104;

    public static final int LOGOUTSTATUS = 105;
    public static final int GETTOTALMEMORY = 106;
    public static final int GETCHANNELNAME = 107;
    public static final int GETLANGUGE = 108;
    public static final int RELOGIN = 109;
    public static final int isPad = 110;
    public static final int SETPRICE = 103;

    /**
     * The what value of messages that pay() posts to mHandler; the handler maps the attached
     * status text into payResult.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * The what value of account-check messages from check(); login also reuses it as the request
     * code of its permission request.
     */
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Passed as the request code to launchPurchaseFlow.
     */
    static final int RC_REQUEST = 10002;

    private static String TAG = "NotifyEvent";

    /**
     * Download progress per request, keyed by the exact JSON text given to Download: 0 when
     * started, a positive byte count while data arrives, -1 on failure, -2 when finished. A
     * ConcurrentHashMap is used because download threads write it while notify's caller reads it.
     */
    private Map<String, Integer> downloadMap;
    /**
     * The purchase whose fields the PURCHASETOKEN, PURCHASEORDERID, PURCHASESIGNATURE,
     * PURCHASEINFO and GETPURCHASEID handlers return; ResetPurchaseStatus sets it back to null.
     */
    public static Purchase mPurchase;

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this NotifyEvent; that thread needs a Looper or construction throws. It
     * turns results from the pay and check worker threads into payResult updates and toasts.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" sets payResult to "1"; "8000" and every other status set it to
                    // "3" with a toast, so payResult alone cannot tell a pending payment from a
                    // failed one.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        NotifyEvent.payResult = "1";
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(acc, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        NotifyEvent.payResult = "3";
                    } else {
                        Toast.makeText(acc, "支付失败", Toast.LENGTH_SHORT).show();
                        NotifyEvent.payResult = "3";
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // msg.obj is the Boolean from checkAccountIfExist, appended to the toast text.
                    Toast.makeText(acc, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * packageName is the package whose versionName androidAPPVersion looks up and what
     * GETPACKAGENAME returns.
     */
    public static String packageName = "";
    /**
     * Returned unchanged by LOGOUTSTATUS.
     */
    public static String logoutStatus = "0";
    /**
     * Purchase state polled by PURCHASESTATUS: "0" idle or reset, "1" paid, "3" failed or
     * unconfirmed.
     */
    public static String payResult = "0";
    /**
     * JSON reported by GETLOGINSTATUS; result stays "-1" until login succeeds and replaces it with
     * result "1".
     */
    public static String loginStuta = "{\"result\":\"-1\",\"user\":\"\",\"platform\":\"android_google\"}";
    public static String orderId = "";
    /**
     * Returned by both LANGUAGE and GETLANGUGE.
     */
    public static String language = "";

    /**
     * Device id built by getUUID; login stores it and DEVICEID returns it, so it is empty until a
     * login has passed the permission check.
     */
    public static String userId = "";
    /**
     * Static, so constructing another NotifyEvent redirects every instance, and the static
     * methods, to the newest activity.
     */
    private static Triniti2DActivity acc;

    /**
     * Must run on a thread with a Looper, because the mHandler and adsHandler field initializers
     * create Handlers bound to the current thread.
     */
    public NotifyEvent(Triniti2DActivity activity) {
        acc = activity;
        downloadMap = new ConcurrentHashMap<>();
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric code, and it is not caught
     * here; each handler gets eventParam untouched.
     */
    public String notify(String eventType, String eventParam) {
        int type = Integer.parseInt(eventType);
        String result = "";
        switch (type) {
            case INITAD:
                result = initAd(eventParam);
                break;
            case SHOWAD:
                result = showAds(eventParam);
                break;
            case HIDEAD:
                result = hideAd(eventParam);
                break;
            case INITPURCHASE:
                result = initPurchase(eventParam);
                break;
            case PURCHASE:
                result = purchase(eventParam);
                break;
            case PURCHASESTATUS:
                result = getPurchaseResult(eventParam);
                break;
            case LOGIN:
                result = login(eventParam);
                break;
            case GETLOGINSTATUS:
                result = getLoginStatus(eventParam);
                break;
            case OPENURL:
                result = openURL(eventParam);
                break;
            case OPENEMAIL:
                result = openEmail(eventParam);
                break;
            case VERSION:
                result = androidVersion(eventParam);
                break;
            case DIALOG:
                result = showDialog(eventParam);
                break;
            case getDeviceName:
                result = getDeviceName();
                break;
            case GETDIALOGRESULT:
                result = getDialogResult(eventParam);
                break;
            case ENABLEACC:
                result = enableAcc(eventParam);
                break;
            case NETWORKSTATE:
                result = getNetworkState(eventParam);
                break;
            case DEVICEID:
                result = getDeviceID(eventParam);
                break;
            case UUID:
                result = getUUID();
                break;
            case APPVERSION:
                result = androidAPPVersion(eventParam);
                break;
            case PURCHASETOKEN:
                result = androidGetToken(eventParam);
                break;
            case PURCHASEORDERID:
                result = androidGetOrderId(eventParam);
                break;
            case PURCHASESIGNATURE:
                result = androidGetSignature(eventParam);
                break;
            case PURCHASEINFO:
                result = androidGetOriginalJson(eventParam);
                break;
            case RESETPURCHASESTATUS:
                result = ResetPurchaseStatus(eventParam);
                break;
            case COUNTRYID:
                result = getCountry(eventParam);
                break;
            case GETPURCHASEID:
                result = GetPurchaseID(eventParam);
                break;
            case SETPRICE:
                result = setPrice(eventParam);
                break;
            case LANGUAGE:
                result = getLanguage(eventParam);
                break;

            // INPUTTYPE, ANDROIDDOWNLOAD and CANCELALLNOTIFICATION run for their effect only, so
            // the caller gets the empty default result.
            case INPUTTYPE:
                SetInputType(eventParam);
                break;

            case ISGOOGLEPLAY:
                result = CheckGooglePlay(eventParam);
                break;
            case ANDROIDDEBUG: {
                result = AndroidDebug(eventParam);
                break;
            }
            case ANDROIDQUIT: {
                result = AndroidQuit();
                break;
            }
            case ANDROIDDOWNLOAD: {
                Download(eventParam);
                break;
            }
            case ANDROIDGETDOWNLOADSTATUS: {
                result = GetDownloadStatus(eventParam);
                break;
            }

            case RELOGIN: {
                result = relogin(eventParam);
                break;
            }

            case PUSHNOTIFICATION:
                result = PushNotification(eventParam);
                break;

            case CANCELALLNOTIFICATION:
                CancelAllNotification();
                break;

            case LOGOUTSTATUS:
                result = logOutStatus(eventParam);
                break;

            case GETTOTALMEMORY:
                result = getMemTotal();
                break;

            case GETCHANNELNAME:
                result = getChannelName();
                break;

            case GETLANGUGE:
                result = getLanguage(eventParam);
                break;
            case getPackageName:
                result = getPackageName();
                break;

            // Reports "1" on large or extra-large screens, "0" otherwise.
            case isPad: {
                if (isTablet(acc)) {
                    result = "1";
                } else {
                    result = "0";
                }
                Log.e("triniti2d", " isTablet:" + result);
                break;
            }

            case HIDESPLASH: {
                result = hideSplash(eventParam);
                break;
            }

        }

        return result;
    }

    public String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * Returns at once; the confirm dialog is built and shown on the UI thread. OK starts the home
     * screen in a new task and then finishes the activity, while the negative button only closes
     * the dialog.
     */
    public String AndroidQuit() {

        Log.e("triniti2d", "----------  AndroidQuit -------------- ");

        acc.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                new AlertDialog.Builder(new ContextThemeWrapper(acc, R.style.AlertDialogCustom))
                        .setMessage(IapConfig.message)
                        .setPositiveButton(IapConfig.buttonText_OK, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent exit = new Intent(Intent.ACTION_MAIN);
                                exit.addCategory(Intent.CATEGORY_HOME);
                                exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                acc.startActivity(exit);
                                acc.finish();
                            }
                        }).setNegativeButton(IapConfig.buttonText_Canncel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
        return "";
    }

    /**
     * Only logs the parameter; the caller gets an empty string.
     */
    public String relogin(String eventParam) {
        Log.e(NotifyEvent.TAG, "event 109 relogin:" + eventParam);
        return "";
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Masks screenLayout down to its size class and compares it against SCREENLAYOUT_SIZE_LARGE,
     * so large and xlarge count as tablets and normal or small do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Always returns the empty string.
     */
    public String getChannelName() {
        String googleJson = "";

        return googleJson;
    }

    /**
     * Returns logoutStatus; eventParam is ignored.
     */
    public String logOutStatus(String eventParam) {
        return logoutStatus;
    }

    /**
     * Reads only the first line of /proc/meminfo and returns the text between the first colon and
     * the first 'k', trimmed; a line "MemTotal:  3809432 kB" yields "3809432", the total in
     * kilobytes.
     */
    public static String getMemTotal() {
        String memTotal = null;
        String path = "/proc/meminfo";
        String content = null;
        BufferedReader br = null;
        try {
            // The 8-character buffer is small, but readLine refills it as needed and only one line
            // is read.
            br = new BufferedReader(new FileReader(path), 8);
            String line;
            if ((line = br.readLine()) != null) {
                content = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int begin = content.indexOf(':');
        int end = content.indexOf('k');
        content = content.substring(begin + 1, end).trim();
        memTotal = content;
        Log.e(NotifyEvent.TAG, "total mem is " + memTotal);
        return memTotal;
    }

    /**
     * Loads a file from the APK assets under res/, adding the prefix when missing, so "a.png" and
     * "res/a.png" open the same asset; returns null if opening or reading throws.
     */
    public byte[] readFile(String path) {
        byte[] buffer = null;
        if (!path.startsWith("res")) {
            path = "res/" + path;
        }

        try {
            InputStream is = acc.getResources().getAssets().open(path);
            // available() is taken as the asset's full length and a single read fills the buffer
            // with it.
            int length = is.available();
            buffer = new byte[length];
            is.read(buffer);
            is.close();
        } catch (Exception e) {
            Log.e("Notify", e.getMessage());
        }

        return buffer;
    }

    /**
     * No work is done here; like hideAd and initPurchase it just returns an empty string.
     */
    public String initAd(String eventParam) {
        return "";
    }

    /**
     * Delegates to MiniWarriorsActivity.OpenClickShow; the parameter is only logged.
     */
    public String showAds(String eventParam) {
        Log.e(TAG, "show Ad " + eventParam);
        MiniWarriorsActivity.OpenClickShow();
        return "";
    }

    public String hideAd(String eventParam) {
        return "";
    }

    public String initPurchase(String eventParam) {
        return "";
    }

    /**
     * Expects JSON with iapId and userId; the local userId, not the static field, is passed to
     * launchPurchaseFlow. Nothing is launched when Google Play is unavailable. A missing key or
     * any exception from the launch sets payResult to "3". The return value is always "0"; the
     * outcome is read later through PURCHASESTATUS.
     */
    public String purchase(String eventParam) {
        Log.e(TAG, "pay product id:" + eventParam);
        try {
            JSONObject json = new JSONObject(eventParam);
            String iapId = json.getString("iapId");
            String userId = json.getString("userId");
            if (MiniWarriorsActivity.isGooglePlayAvailable(acc)) {
                acc.mHelper.launchPurchaseFlow(acc, iapId, RC_REQUEST, acc.mPurchaseFinishedListener, userId);
            }
        } catch (Exception e1) {
            payResult = "3";
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }
        return "0";
    }

    public String getPurchaseResult(String eventParam) {
        return payResult;
    }

    /**
     * Clears both payResult and mPurchase so the next PURCHASESTATUS poll starts from "0"; after
     * this the purchase detail getters have no purchase to read.
     */
    public String ResetPurchaseStatus(String eventParam) {
        payResult = "0";
        mPurchase = null;
        return payResult;
    }

    /**
     * The returned JSON always carries result "-1"; success is reported only through loginStuta,
     * which the caller reads with GETLOGINSTATUS.
     */
    public String login(String eventParam) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", "-1");
            json.put("user", "");
            json.put("platform", "android_google");
            Log.e(TAG, "Login json :" + json.toString());

            // Runtime permission checks apply only from API 23; on older versions READ_PHONE_STATE
            // is granted at install, so the id is read straight away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(acc,
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Requests the permission and returns without touching loginStuta or userId;
                    // the answer arrives asynchronously, so login must be called again once it is
                    // granted.
                    ActivityCompat.requestPermissions(acc,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            NotifyEvent.SDK_CHECK_FLAG);
                } else {
                    userId = getUUID();
                    loginStuta = "{\"result\":\"1\",\"user\":\"\",\"platform\":\"android_google\"}";

                }
            } else {
                userId = getUUID();
                loginStuta = "{\"result\":\"1\",\"user\":\"\",\"platform\":\"android_google\"}";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public String getLoginStatus(String eventParam) {
        return loginStuta;
    }

    /**
     * These getters require a purchase in mPurchase; called while it is null, for example after
     * ResetPurchaseStatus, they throw NullPointerException.
     */
    public String androidGetToken(String eventParam) {
        return mPurchase.getToken();
    }

    public String androidGetOrderId(String eventParam) {
        return mPurchase.getOrderId();
    }

    public String androidGetSignature(String eventParam) {
        return mPurchase.getSignature();
    }

    public String androidGetOriginalJson(String eventParam) {
        return mPurchase.getOriginalJson();
    }

    public String GetPurchaseID(String eventParam) {
        return mPurchase.getSku();
    }

    /**
     * Reads the "url" key and opens it with ACTION_VIEW; if parsing fails, url stays empty and the
     * intent is still started.
     */
    public String openURL(String eventParam) {
        String url = "";
        Log.d("eventParam", eventParam);
        try {
            JSONObject json = new JSONObject(eventParam);
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        acc.startActivity(intent);
        return "";
    }

    /**
     * Keys are read in the order subject, receiver, body, and the first missing one stops parsing,
     * so a missing subject leaves receiver and body empty as well.
     */
    public String openEmail(String eventParam) {
        String receiver = "";
        String subject = "";
        String body = "";
        try {
            JSONObject json = new JSONObject(eventParam);
            subject = json.getString("subject");
            receiver = json.getString("receiver");
            body = json.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String[] receivers = new String[1];
        receivers[0] = receiver;

        // The body is passed through HexString.Asc2Bin before being parsed as HTML.
        String b = HexString.Asc2Bin(body);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, receivers);
        // Html.fromHtml turns the HTML into styled text, and the chooser lets the user pick the
        // mail app.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(b));
        emailIntent.setType("text/html");
        acc.startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
        return "";
    }

    /**
     * Returns the OS release string from Build.VERSION.RELEASE.
     */
    public String androidVersion(String eventParam) {
        Log.e(" triniti2d VERSION ", "VERSION:" + Build.VERSION.RELEASE);
        return Build.VERSION.RELEASE;
    }

    /**
     * Looks up versionName for packageName; an empty or null versionName, or any lookup failure,
     * yields "".
     */
    public String androidAPPVersion(String eventParam) {
        String versionName = "";
        try {
            PackageManager pm = acc.getPackageManager();   //获得PackageManager对象
            PackageInfo pi = pm.getPackageInfo(NotifyEvent.packageName, 0);
            versionName = pi.versionName;
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
        } catch (Exception e) {

        }
        return versionName;

    }

    /**
     * Posts to adsHandler so the view changes run on the thread that built this object; it returns
     * before they happen.
     */
    public String hideSplash(String eventParam) {
        adsHandler.post(new Runnable() {
            @Override
            public void run() {
                // The splash view is removed from the frame layout and also hidden and disabled.
                acc.mFrameLayout.removeView(acc.splashView);
                acc.splashView.setVisibility(View.INVISIBLE);
                acc.splashView.setEnabled(false);
            }
        });
        return "";
    }

    /**
     * Like hideSplash but for splashViewTG, after a delay.
     */
    public String hideSplashTG() {
        adsHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The 1800 ms sleep runs on adsHandler's thread, so nothing else posted to
                    // that thread runs until it ends.
                    Thread.sleep(1800);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                acc.mFrameLayout.removeView(acc.splashViewTG);
                acc.splashViewTG.setVisibility(View.INVISIBLE);
                acc.splashViewTG.setEnabled(false);
            }
        });
        return "";
    }

    /**
     * Initialised during construction, like mHandler, so it posts to the constructing thread's
     * Looper.
     */
    final Handler adsHandler = new Handler();

    /**
     * Encodes str with the platform default charset and decodes those bytes as newCharset; null
     * input returns null, and an unknown charset name throws UnsupportedEncodingException.
     */
    public String changeCharset(String str, String newCharset) throws UnsupportedEncodingException {
        if (str != null) {
            //用默认字符编码解码字符串。
            byte[] bs = str.getBytes();
            //用新的字符编码生成字符串
            return new String(bs, newCharset);
        }
        return null;
    }

    /**
     * Runs changeCharset with UTF-8 as the target and returns "" if that charset is rejected.
     */
    public String toGBK(String str) {
        String s = "";
        try {
            s = changeCharset(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return s;

    }

    public String getLanguage(String eventParam) {
        return language;
    }

    /**
     * Last dialog answer: "-1" for none, OK in the two-button form or a cancel; "0", "1" or "2"
     * for the three-button answers.
     */
    private String dialogResult = "-1";
    /**
     * Volatile because dialog listeners set it on the thread that runs the dialog while showDialog
     * polls it on the caller's thread.
     */
    volatile boolean dialogComplete = false;

    /**
     * Blocks the calling thread until the dialog ends, then returns dialogResult. All five keys
     * are required; if any is missing the exception is caught and "-1" returns without a dialog
     * being shown.
     */
    public String showDialog(String eventParam) {
        dialogResult = "-1";
        try {
            JSONObject json = new JSONObject(eventParam);
            String title = json.getString("title");
            String message = json.getString("message");
            String button1 = json.getString("button1");
            String button2 = json.getString("button2");
            String button3 = json.getString("button3");
            // Cleared only after every key has parsed, just before the dialog is built.
            dialogComplete = false;

            // A message equal to IapConfig.messageStorage selects the single-button form whose OK
            // finishes the activity.
            boolean hasStorgae = message.trim().equals(IapConfig.messageStorage);
            Log.e("triniti2d", "hasStroge:" + hasStorgae + "| showDialog :" + message + " |" + json.toString());
            AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(acc, R.style.AlertDialogCustom));
            if (hasStorgae) {
                alert.setTitle(title).setMessage(message).setPositiveButton(IapConfig.buttonText_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        acc.finish();
                    }
                });

                // Cancelling the storage dialog shows it again, so back or an outside tap cannot
                // dismiss it.
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Log.e("triniti2d", "dialogCannel");
                        dialog = alert.show();
                    }
                });
            } else {
                // With a non-empty button3, three buttons are shown; note that button2 sits on the
                // positive slot and button1 on the negative one.
                if (button3 != null && button3.length() > 0) {
                    alert.setTitle(title).setMessage(message);
                    // Positive button, labelled button2, answers "1".
                    alert.setPositiveButton(button2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogComplete = true;
                            dialogResult = "1";
                        }
                    });
                    // Negative button, labelled button1, answers "0".
                    alert.setNegativeButton(button1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogComplete = true;
                            dialogResult = "0";
                        }
                    });

                    // Neutral button, labelled button3, answers "2".
                    alert.setNeutralButton(button3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogComplete = true;
                            dialogResult = "2";
                        }
                    });
                } else {
                    // Two-button form with the stock labels; neither of these buttons changes
                    // dialogResult, so it stays "-1".
                    alert.setTitle(title).setMessage(message);
                    alert.setPositiveButton(IapConfig.buttonText_OK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogComplete = true;
                        }
                    });
                    // Cancel here completes the dialog and finishes the activity.
                    alert.setNegativeButton(IapConfig.buttonText_Canncel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialogComplete = true;
                            acc.finish();
                        }
                    });
                }

                // Back or an outside tap completes the dialog with dialogResult still "-1".
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        Log.e("triniti2d", "dialogCannel");
                        dialogComplete = true;
                    }
                });
            }

            // The new thread only posts alert.show to Triniti2DActivity.handler, so the dialog is
            // shown on that handler's thread.
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    Triniti2DActivity.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            alert.show();
                        }
                    });
                }
            };

            new Thread(runnable).start();

            // Block the caller until a button or cancel completes the dialog
            while (!dialogComplete) {
                // Polls every 300 ms. The caller must not be on the thread of
                // Triniti2DActivity.handler, because the show is queued there and this loop would
                // keep it from ever running.
                try {
                    Thread.sleep(300);
                } catch (Exception e2) {
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return dialogResult;
    }

    /**
     * Returns the answer from the most recent showDialog, or "-1" while one is still open.
     */
    public String getDialogResult(String eventParam) {
        return dialogResult;
    }

    public String enableAcc(String eventParam) {
        acc.enableAccelerometer();
        return "";
    }

    /**
     * "1" when the activity reports a network connection, "0" otherwise.
     */
    public String getNetworkState(String eventParam) {
        String result = "0";
        if (acc.isNetworkAvailable()) {
            result = "1";
        }
        return result;
    }

    /**
     * Returns userId, which stays empty until login stores a value.
     */
    public String getDeviceID(String eventParam) {
        Log.e("triniti2d Deviceid", "deviceId:" + userId);
        return userId;
    }

    /**
     * Country code of the current configuration locale, such as "US"; it can be empty when the
     * locale has no country.
     */
    public String getCountry(String eventParam) {
        String country = acc.getResources().getConfiguration().locale.getCountry();
        return country;
    }

    /**
     * Starts a download on a new thread; eventParam is both the JSON request and the key under
     * which progress is stored.
     */
    public void Download(final String eventParam) {
        // Stored before the thread starts so GetDownloadStatus can answer for this key
        // immediately.
        downloadMap.put(eventParam, 0);
        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    download_file(eventParam);
                } catch (Exception e) {
                    // -1 marks a failed download
                    downloadMap.put(eventParam, -1);
                    e.printStackTrace();
                }
            }
        };
        t.start();
    }

    /**
     * Must be given the identical JSON text used with Download; an unknown key makes get return
     * null and the unboxing throws NullPointerException.
     */
    public String GetDownloadStatus(String eventParam) {
        // Values follow downloadMap's meaning: 0 started, positive bytes so far, -1 failed, -2
        // finished.
        int size = downloadMap.get(eventParam);
        return "" + size;
    }

    /**
     * Reads url, dir and file from the JSON, streams the response to dir/file and records progress
     * under the JSON text. Every exception propagates, so Download marks the key -1.
     */
    public void download_file(String jsonString) throws Exception {
        JSONObject json = new JSONObject(jsonString);
        String url = json.getString("url");
        String dir = json.getString("dir");
        String file = json.getString("file");

        URL myURL = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
        // The input stream is opened before the status code is read, so an error response throws
        // here and ends as -1 rather than reaching the code check.
        InputStream is = conn.getInputStream();
        int code = conn.getResponseCode();
        int downLoadFileSize = 0;
        downloadMap.put(jsonString, downLoadFileSize);
        // Only status 200 writes a file; any other success code skips the loop and leaves the
        // status at 0.
        if (code == 200) {


            // The target directory must already exist; the file is created or overwritten.
            FileOutputStream fos = new FileOutputStream(dir + "/" + file);

            byte[] buf = new byte[1024];
            while (true) {
                int numread = is.read(buf);

                if (numread == -1) {
                    break;
                }
                fos.write(buf, 0, numread);

                downLoadFileSize = downLoadFileSize + numread;
                // read may return fewer than 1024 bytes, so the count grows by what each read
                // returned; a 2500-byte body read in full chunks reports 1024, 2048, 2500 and then
                // -2.
                downloadMap.put(jsonString, downLoadFileSize);

            }

            fos.close();
            Log.d(TAG, "download file " + file + " complete");
            // -2 marks a finished download
            downloadMap.put(jsonString, -2);
        }
        is.close();

    }

    /**
     * Writes the parameter to the log and returns "".
     */
    public String AndroidDebug(String eventParam) {
        Log.e("log", eventParam);
        return "";
    }

    /**
     * Builds a stable id from the telephony device id, the SIM serial and ANDROID_ID; needs
     * READ_PHONE_STATE and returns "" if any step throws.
     */
    public String getUUID() {
        String uniqueId = "";
        try {

            final TelephonyManager tm = (TelephonyManager) acc.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null id into the text "null", so hashing never fails
            // on a null value.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(acc.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            // The ANDROID_ID hash fills the most significant half; the device id hash shifted into
            // the upper 32 bits and ORed with the serial hash forms the least significant half.
            // Equal inputs always give the same UUID text.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uniqueId = deviceUuid.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return uniqueId;

    }

    /**
     * Stores the raw parameter in the static Triniti2DActivity.mInputType.
     */
    public void SetInputType(String eventParam) {
        Triniti2DActivity.mInputType = eventParam;
    }

    /**
     * Always returns "".
     */
    public static String CheckGooglePlay(String eventParam) {
        return "";
    }

    /**
     * Linear scan of installed packages for an exact package name match; false when the list is
     * null or has no match.
     */
    private boolean CheckPackageName(String featurename) {
        PackageManager myapp = acc.getPackageManager();
        List<PackageInfo> info = myapp.getInstalledPackages(0);

        if (info != null) {
            for (int i = 0; i < info.size(); i++) {
                if (info.get(i).packageName.equals(featurename)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Grows by one per scheduled alarm and starts again at 0 for each new instance.
     */
    int alarmRequestCode = 0;

    /**
     * Requires "text" and "key"; "when" schedules one alarm and "count" with "data" schedules
     * several, and both can appear in the same request. Returns "" in every case.
     */
    String PushNotification(String eventParam) {
        try {
            JSONObject json = new JSONObject(eventParam);
            String text = json.getString("text");
            String key = json.getString("key");

            if (json.has("when")) {
                alarmRequestCode++;
                long when = json.getLong("when");
                // Offsets are seconds from now: "when" 3600 fires 3,600,000 ms after the current
                // wall-clock time, and the absolute time is also stored in the intent.
                when = when * 1000 + System.currentTimeMillis();
                AlarmManager am = (AlarmManager) acc.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(acc, Receiver.class);
                intent.putExtra("text", text);
                intent.putExtra("when", when);
                intent.putExtra("key", key);
                // A distinct request code per alarm matters because intents differing only in
                // extras match, so reusing a code with flags 0 would return the existing
                // PendingIntent and replace the earlier alarm.
                PendingIntent pi = PendingIntent.getBroadcast(acc.getApplicationContext(), alarmRequestCode, intent, 0);
                am.set(AlarmManager.RTC_WAKEUP, when, pi);
            }

            if (json.has("count")) {
                int t = json.getInt("count");
                JSONArray array = json.getJSONArray("data");
                // Iterates "count" entries of "data"; if count exceeds the array length getLong
                // throws, and alarms set before that point stay scheduled.
                for (int j = 0; j < t; j++) {
                    alarmRequestCode++;
                    long when = array.getLong(j);
                    when = when * 1000 + System.currentTimeMillis();
                    AlarmManager am = (AlarmManager) acc.getSystemService(Context.ALARM_SERVICE);
                    Intent intent = new Intent(acc, Receiver.class);
                    intent.putExtra("text", text);
                    intent.putExtra("when", when);
                    intent.putExtra("key", key);
                    PendingIntent pi = PendingIntent.getBroadcast(acc.getApplicationContext(), alarmRequestCode, intent, 0);
                    am.set(AlarmManager.RTC_WAKEUP, when, pi);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Runs cancelAll on nManager from the UI thread; alarms already scheduled by PushNotification
     * are not touched.
     */
    void CancelAllNotification() {
        Log.e("", "CancelAllNotification");
        acc.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Triniti2DActivity.nManager.cancelAll();
            }
        });
    }


    /**
     * 签约合作者身份ID
     */
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";

    /**
     * 卖家支付宝账号
     */
    public static final String SELLER = "YOUR_ALIPAY_PARTNER_ID";

    /**
     * 商户私钥，pkcs8格式
     */
    public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";

    /**
     * 支付宝公钥
     */
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

    /**
     * Builds a fixed test order, signs it, and pays on a worker thread; the status reaches
     * payResult through mHandler. Without PARTNER, RSA_PRIVATE and SELLER a warning dialog closes
     * the activity instead.
     */
    public void pay() {
        // 订单
        if (!TextUtils.isEmpty(PARTNER) && !TextUtils.isEmpty(RSA_PRIVATE)
                && !TextUtils.isEmpty(SELLER)) {

            // Subject, body and the price "0.01" are fixed, so every call orders the same item for
            // the same amount.
            String orderInfo = getOrderInfo("合战三国10元宝", "购买合战三国10元宝", "0.01");

            /**
             * 特别注意，这里的签名逻辑需要放在服务端，切勿将私钥泄露在代码中！
             */
            String sign = sign(orderInfo);
            // Only the signature is URL-encoded, because base64 output can contain +, / and =; the
            // order fields are sent as built.
            try {
                /**
                 * 仅需对sign 做URL编码
                 */
                sign = URLEncoder.encode(sign, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            /**
             * 完整的符合支付宝参数规范的订单信息
             */
            final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                    + getSignType();

            Log.e("IntegrateSDK", "payinfo:" + payInfo);

            // PayTask.pay blocks until the payment UI returns, so it runs here off the caller's
            // thread and the result is handed to mHandler.
            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造PayTask 对象
                    PayTask alipay = new PayTask(acc);
                    // 调用支付接口，获取支付结果
                    String result = alipay.pay(payInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // Shown on acc; its only button finishes the activity.
            new AlertDialog.Builder(acc)
                    .setTitle("警告")
                    .setMessage("需要配置PARTNER | RSA_PRIVATE| SELLER")
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialoginterface, int i) {
                                    acc.finish();
                                }
                            }).show();

        }

    }

    /**
     * Runs checkAccountIfExist on a worker thread and reports the Boolean through mHandler as an
     * SDK_CHECK_FLAG toast; the View argument is ignored.
     */
    public void check(View v) {
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(acc);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }


    /**
     * get the sdk version. 获取SDK版本号
     */
    public void getSDKVersion() {
        // Shows the PayTask version in a short toast.
        PayTask payTask = new PayTask(acc);
        String version = payTask.getVersion();
        Toast.makeText(acc, version, Toast.LENGTH_SHORT).show();
    }

    /**
     * create the order info. 创建订单信息
     */
    private String getOrderInfo(String subject, String body, String price) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm" + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each field is key="value" joined with &, and values are inserted without escaping; pay
        // appends &sign="…"&sign_type="RSA" after this string.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. 生成商户订单号，该值在商户端应保持唯一（可自定义格式规范）
     */
    private String getOutTradeNo() {
        // Ten characters of month, day, hour, minute and second are followed by the text of a
        // random int and cut to 15 characters, so the first five characters of the random part
        // survive.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    private String sign(String content) {
        // Signs the order text with RSA_PRIVATE through SignUtils; the result is later URL-encoded
        // in pay.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    private String getSignType() {
        // Matches the RSA signature produced by sign.
        return "sign_type=\"RSA\"";
    }

    /**
     * Returns JSON with "currency" and "price" for the product id in eventParam. With Google Play
     * the values come from skuInfos; otherwise they come from a fixed CNY table.
     */
    public String setPrice(String eventParam) {
        Log.e(NotifyEvent.TAG, "SetPrice iapID :" + eventParam);
        JSONObject json = new JSONObject();
        try {
            if (MiniWarriorsActivity.isGooglePlayAvailable(acc)) {
                SkuDetails sku = MiniWarriorsActivity.skuInfos.get(eventParam);
                // An unknown product under Google Play reports USD with price "0" instead of
                // failing.
                if (sku == null) {
                    json.put("currency", "USD");
                    json.put("price", "0");
                    return json.toString();
                }
                json.put("currency", sku.getPriceCurrencyCode());
                String priceMicros = "" + sku.getPriceAmountMicros();

                if (priceMicros != null) {
                    // The micros amount gets a decimal point six digits from the end and is
                    // parsed: 4990000 becomes "4.990000", i.e. 4.99. Here price is a JSON number,
                    // while the other branches store text, so the reader must accept both.
                    json.put("price", Double.parseDouble(new StringBuilder(priceMicros).insert(priceMicros.length() - 6, ".").toString()));
                } else {
                    json.put("price", sku.getPrice());
                }
            } else {
                // A product id not in this table gets only the currency key and no price.
                json.put("currency", "CNY");
                switch (eventParam) {
                    case "com.sysaria.miniwarriorssanguo.099cents":
                        json.put("price", "6.00");
                        break;
                    case "com.sysaria.miniwarriorssanguo.499cents":
                        json.put("price", "30.00");
                        break;
                    case "com.sysaria.miniwarriorssanguo.999cents":
                        json.put("price", "68.00");
                        break;
                    case "com.sysaria.miniwarriorssanguo.1799cents":
                        json.put("price", "128.00");
                        break;
                    case "com.sysaria.miniwarriorssanguo.5499cents":
                        json.put("price", "328.00");
                        break;
                    case "com.sysaria.miniwarriorssanguo.9999cents":
                        json.put("price", "648.00");
                        break;
                    case "com.sysaria.miniwarriorssanguo.499centsv103":
                        json.put("price", "30.00");
                        break;
                }
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Log.e(NotifyEvent.TAG, "SetPrice json :" + json.toString());
        return json.toString();

    }


}
