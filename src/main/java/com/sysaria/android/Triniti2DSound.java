/*
 * Keeps a map from sound file path to an integer id and forwards load, play, stop, pause, resume,
 * unload and volume calls to a Triniti2DSoundPools object, passing the id as its decimal string.
 * Ids come from a counter that starts at 0 and rises by one for each new path. playEffect preloads
 * an unknown path before playing it. end() replaces the map and the pool and restarts the counter,
 * so ids are handed out again from 0.
 */
package com.sysaria.android;

import android.content.Context;

import java.util.HashMap;

public class Triniti2DSound {
	private static final String TAG = "Triniti2D";
	private final int INVALID_SOUND_ID = -1;
	private final int INVALID_STREAM_ID = -1;
    private static final int SOUND_QUALITY = 0;                 // 음원 품질 설정
    /**
     * Static and not final, so setSpeed changes it for every instance at once.
     */
    private static float SOUND_RATE = 1.0f;                     // 출력 속도를 정의한다. 여기서는 재생 속도.
    private static final int SOUND_PRIORITY = 1;                // 출력 우선순위
    private static final int SOUND_LOOP_TIME = 0;               // 음원의 반복 재생 횟수의 설정
    private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 4;  // 음원의 동시 재생수는 4 설정이 기본
    private Context mContext;

    private HashMap<String, Integer> mPathSoundIDMap;
    private Triniti2DSoundPools mSoundpools;
    private float    mRightVolume;
    private float    mLeftVolume;
    /**
     * Next id for a new path; initData resets it to 0.
     */
    private int      initSoundid = 0 ;

    public Triniti2DSound(Context context) {

        mContext  = context;
        mSoundpools = new Triniti2DSoundPools();

        // initData builds the path map, so it has to run here before any other method touches
        // mPathSoundIDMap.
        initData();
    }

    public int preloadEffect(String path) {

        int soundID;

        // A path already seen keeps its id: the first new path gets 0, the second 1, and asking
        // again for the first returns 0 without loading it again.
        if (mPathSoundIDMap.get(path) != null) {  //static
             soundID = mPathSoundIDMap.get(path);
        } else {                                  //dynamic
             soundID = initSoundid;
             initSoundid++ ;

            // The pool key is the id as text, so id 3 becomes "3"; stop, pause and resume build
            // the same key from the int they receive.
            mSoundpools.loadSound(mContext, ""+ soundID, path);

            if (soundID != INVALID_SOUND_ID) {
                mPathSoundIDMap.put(path, soundID);
            }
        }
        return soundID;
    }

    public void unloadEffect(String path) {
        // Only the pool is told; the path stays in the map, so a later preloadEffect returns the
        // same id without calling loadSound again.
        Integer soundId = mPathSoundIDMap.get(path);
        if (soundId != null) {
        	mSoundpools.unloadSound("" + soundId);
        }
    }

    public int playEffect(String path, boolean bLoop) {


        int soundId;
        Integer loadedId = mPathSoundIDMap.get(path);
        if (loadedId != null) {
        	mSoundpools.playSound(mContext, ""+ loadedId, path, bLoop);
        	soundId = loadedId ;
        } else {
             int preloadId = preloadEffect(path);
             if (preloadId == INVALID_SOUND_ID) {
                 return INVALID_STREAM_ID;
             }
             // The recursive call now finds the path in the map and plays it through the first
             // branch; the value returned is the sound id, not a stream id.
             playEffect(path, bLoop);
             soundId = preloadId ;
        }

        return soundId;
    }

    public void stopEffect(int soundId) {
    	mSoundpools.stop("" + soundId);
    }

    public void pauseEffect(int soundId) {
    	mSoundpools.pause("" + soundId);
    }

    public void resumeEffect(int soundId) {
     	mSoundpools.resume("" + soundId);
    }

    public float getEffectsVolume() {
        // Both channels are always set together, so this is the last volume passed in, or 0.5
        // after initData.
        return (mLeftVolume + mRightVolume) / 2;
    }

    public void setEffectsVolume(String path, float volume) {

        Integer soundId = mPathSoundIDMap.get(path);

        // One volume pair is kept for all sounds, although the pool call names one path; for a
        // path not in the map the key becomes the string "null".
        mRightVolume = volume;
        mLeftVolume = volume;

    	  mSoundpools.setvolume("" + soundId, volume, path);

    }

    public void setSpeed(float rate) {
    	SOUND_RATE = rate ;
    }

    public void end() {
    	  // initData swaps in a new map and pool anyway; resetting the counter means old ids are
    	  // reused for new paths.
    	  mPathSoundIDMap.clear();
        initData();
    }

    private void initData() {
        mPathSoundIDMap = new HashMap<String, Integer>();
        mSoundpools = new Triniti2DSoundPools();

        mLeftVolume = 0.5f;
        mRightVolume = 0.5f;
        initSoundid = 0;
    }
}
