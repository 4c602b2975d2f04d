{"page":"http://adserver.example/ad/page.html","openUrl":"http://adserver.example/ad/page.html","sendUrl":"http://adserver.example/ad/click.do"}
