/*
 * Receives DataParser.doFilter's notice that a reply marked the user as logged out.
 */
package com.renvavo.zhima.common.parser;

public interface ResponseFilter {

    public boolean onUserHasLogout();
}
