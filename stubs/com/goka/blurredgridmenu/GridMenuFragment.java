package com.goka.blurredgridmenu;

/**
 * Stand-in for the blurred grid menu library's GridMenuFragment, which no registry serves here.
 * MainActivity only declares a field of this type and never creates or shows it, so this class
 * is empty.
 */
public class GridMenuFragment {
}
