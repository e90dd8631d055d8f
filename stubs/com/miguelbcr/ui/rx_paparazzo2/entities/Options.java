// Part of the RxPaparazzo stand-in (see RxPaparazzo.java): the crop screen's colours and ratio.
package com.miguelbcr.ui.rx_paparazzo2.entities;

public class Options {
    private int statusBarColor;
    private int toolbarColor;
    private int toolbarWidgetColor;
    private int activeWidgetColor;
    private float aspectRatioX;
    private float aspectRatioY;

    public int getStatusBarColor() {
        return statusBarColor;
    }

    public void setStatusBarColor(int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }

    public int getToolbarColor() {
        return toolbarColor;
    }

    public void setToolbarColor(int toolbarColor) {
        this.toolbarColor = toolbarColor;
    }

    public int getToolbarWidgetColor() {
        return toolbarWidgetColor;
    }

    public void setToolbarWidgetColor(int toolbarWidgetColor) {
        this.toolbarWidgetColor = toolbarWidgetColor;
    }

    public int getActiveWidgetColor() {
        return activeWidgetColor;
    }

    public void setActiveWidgetColor(int activeWidgetColor) {
        this.activeWidgetColor = activeWidgetColor;
    }

    public void setAspectRatio(float x, float y) {
        aspectRatioX = x;
        aspectRatioY = y;
    }
}
