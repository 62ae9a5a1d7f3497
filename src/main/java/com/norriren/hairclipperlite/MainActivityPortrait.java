/*
 * Adds no behaviour; gives the main screen a separate portrait class name.
 */
package com.norriren.hairclipperlite;

public class MainActivityPortrait extends MainActivity {}
