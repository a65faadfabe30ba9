package com.br.jalderia;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host fix for Robolectric: appcompat 23's TintResources is built with the public Resources
 * constructor, which takes the JVM's system class loader. On a device that loader holds the
 * framework; here it would load a second, uninstrumented copy of framework drawables (the
 * progress dialog's spinner), so drawable classes are loaded with the framework's own loader.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {

	@RealObject
	private DrawableInflater real;

	@Implementation
	protected void __constructor__(Resources res, ClassLoader classLoader) {
		Shadow.invokeConstructor(DrawableInflater.class, real,
				ClassParameter.from(Resources.class, res),
				ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
	}
}
