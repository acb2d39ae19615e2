/*
 * Declares an empty public class with no fields or methods.
 */
package com.cms.peixun.widget;

public class test {
}
