package com.pelberel.mahamrityunjaya.mantra.app;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the lamp once round a circle centred on the picture in each cycle, starting on the right
 * of the centre. The radius is a third of the picture's smaller side.
 */
public class LampAnimation extends Animation {

    private final View lamp;
    private final View picture;

    public LampAnimation(View lamp, View picture) {
        this.lamp = lamp;
        this.picture = picture;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        double angle = 2 * Math.PI * interpolatedTime;
        float radius = Math.min(picture.getWidth(), picture.getHeight()) / 3f;
        float centerX = picture.getLeft() + picture.getWidth() / 2f - lamp.getLeft() - lamp.getWidth() / 2f;
        float centerY = picture.getTop() + picture.getHeight() / 2f - lamp.getTop() - lamp.getHeight() / 2f;
        t.getMatrix().setTranslate(centerX + radius * (float) Math.cos(angle), centerY + radius * (float) Math.sin(angle));
    }
}
