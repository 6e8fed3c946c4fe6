/*
 * Declares a single no-argument callback, refacsh, that returns nothing.
 */
package com.solsaren.honeycar.interfaces;

/**
 * 刷新UI接口
 */
public interface Irefacesh {

	void refacsh();
	
}
