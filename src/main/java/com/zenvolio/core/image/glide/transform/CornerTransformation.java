package com.zenvolio.core.image.glide.transform;

/**
 * Which corners ImageTransformation rounds.
 */
public class CornerTransformation {

    public enum CornerType {
        ALL,
        TOP
    }
}
