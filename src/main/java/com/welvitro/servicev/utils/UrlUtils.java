package com.welvitro.servicev.utils;

import com.eviware.soapui.support.StringUtils;

public class UrlUtils {

    public static String truncateUrl( String endpoint, int size ){
        String resultString = endpoint;
        if ( resultString.contains( "?" )){
            resultString = resultString.split( "\\?" )[0] + "...";
        }
        return StringUtils.truncate(resultString, size);
    }
    
}
