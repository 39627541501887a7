package com.belbetro.jianduixiang.view.fujin;

/**
 * Configurable CardStack Behavior
 */
public class CardStackConfig {

    /**
     * Defines the number of cards in the stack
     */
    public static int STACK_LIMIT = 4;
    /**
     * Defines how far the scale of each individual card in the stack changes from layer to layer
     */
    public static float SCALE_STEP = 0.09f;
    /**
     * Defines how far the translation (height movement) of each individual card in the stack changes from layer to layer
     */
    public static int TRANSLATE_STEP = 90;
}
