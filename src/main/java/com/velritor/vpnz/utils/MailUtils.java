package com.velritor.vpnz.utils;

import java.util.regex.Pattern;

public class MailUtils {

    private static final Pattern MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    /**
     * True for a well-formed address: name@domain.tld.
     */
    public static boolean checkMailFormat(String email) {
        return MAIL.matcher(email).matches();
    }
}
