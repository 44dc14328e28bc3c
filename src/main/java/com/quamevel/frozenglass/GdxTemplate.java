/*
 * Base libGDX listener whose resume and dispose do nothing, leaving needsGL20 to subclasses.
 */
package com.quamevel.frozenglass;

import com.badlogic.gdx.ApplicationListener;

public abstract class GdxTemplate implements ApplicationListener {

	public abstract boolean needsGL20();

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}
