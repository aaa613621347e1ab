package com.obvalia.baselogic;

/** A page that names its scene with a number; crash reports carry it. */
public interface TagGet {
    int getTag();
}
