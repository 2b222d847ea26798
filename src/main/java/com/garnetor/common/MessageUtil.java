/*
 * Declares an empty class with no fields or methods.
 */
package com.garnetor.common;

public class MessageUtil {

}
