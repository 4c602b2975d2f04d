{"MWSGkr":{"type":"openclik","openclikurl":"http://adserver.example/ad/adAction.do","openclikkey":"1"}}
