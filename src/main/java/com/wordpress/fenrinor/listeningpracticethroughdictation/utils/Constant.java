/*
 * Declares an empty class with no fields or methods.
 */
package com.wordpress.fenrinor.listeningpracticethroughdictation.utils;

public class Constant {
}
