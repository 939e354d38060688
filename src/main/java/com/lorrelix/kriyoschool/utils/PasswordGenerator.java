package com.lorrelix.kriyoschool.utils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Makes the random first password sent with a new parent, staff member or driver.
 */
public class PasswordGenerator {

    private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String DIGITS = "23456789";

    /**
     * A password between minLen and maxLen characters long with at least noOfDigits digits, the
     * rest letters, in random order.
     */
    public static char[] generatePswd(int minLen, int maxLen, int noOfDigits) {
        SecureRandom random = new SecureRandom();
        // The length is inclusive at both ends: (8, 10) gives 8, 9 or 10. If maxLen is below
        // minLen, nextInt throws.
        int len = minLen + random.nextInt(maxLen - minLen + 1);
        List<Character> chars = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            // The first noOfDigits positions are digits and the rest are letters, so the result
            // holds min(noOfDigits, len) digits.
            String source = i < noOfDigits ? DIGITS : LETTERS;
            chars.add(source.charAt(random.nextInt(source.length())));
        }
        // The shuffle uses the same SecureRandom, which spreads the digits to unpredictable
        // positions.
        Collections.shuffle(chars, random);
        char[] pswd = new char[len];
        for (int i = 0; i < len; i++) {
            pswd[i] = chars.get(i);
        }
        return pswd;
    }
}
