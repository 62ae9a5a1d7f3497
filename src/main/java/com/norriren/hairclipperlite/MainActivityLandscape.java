/*
 * Adds no behaviour; gives the main screen a separate landscape class name.
 */
package com.norriren.hairclipperlite;

public class MainActivityLandscape extends MainActivity {}
