package com.obdevex.kids.entities;

/**
 * One entry of the tool list: large icon (first three rows), small icon (other rows) and label.
 */
public class Operation {
    public int img;
    public int img2;
    public String text;
}
