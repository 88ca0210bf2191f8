/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pelvedor.timetecandroid;

class LoginHelper {
}
