/*
 * Adds no behaviour; startActivityByOrientation launches it when portrait is locked.
 */
package com.norriren.hairclipperlite;

public class AboutActivityPortrait extends AboutActivity {}
