/*
 * Formats a double with one of three fixed DecimalFormat patterns that are held in an enum.
 */
package com.zenvolio.app.util;

import java.text.DecimalFormat;

public class DecimalFormatter {

    public static String formatNumber(double number,DecimalPattern decimalPattern) {
        // A new DecimalFormat is built per call using the default locale's symbols. Example:
        // "0.00" formats 3.14159 as "3.14", and "00.0" formats 5 as "05.0".
        DecimalFormat decimalFormat = new DecimalFormat(decimalPattern.toString());
        return decimalFormat.format(number);
    }

    public enum DecimalPattern{
       ZERO_POINT_ZERO_ZERO("0.00"),
       ZERO_ZERO_POINT_ZERO_ZERO("00.00"),
       ZERO_ZERO_POINT_ZERO("00.0");

       DecimalPattern(String pattern){
        this.pattern = pattern;
       }

        private  String pattern;

        /**
         * formatNumber relies on this returning the raw pattern.
         */
        @Override
        public String toString(){
          return  pattern;
        }

    }
}
