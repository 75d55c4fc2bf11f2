package vellatra.musicplayer;

import java.net.URLDecoder;
import java.net.URLEncoder;

class Encode_Decode_Helper {

    /**
     * Encodes and decodes with URLEncoder and URLDecoder in UTF-8, returning the input unchanged
     * if either call throws, as with a malformed percent sequence.
     */
    static String encode(String s){
        try {
            s = URLEncoder.encode(s, "UTF-8");
        }catch(Throwable ignored){
        }
        return s;
    }

    static String decode(String file){
        try{
            file = URLDecoder.decode(file,"UTF-8");
        }catch (Throwable ignored){
        }
        return file;
    }


}
