/*
 * Requires an implementing activity to provide a single systemExit method.
 */
package com.cms.peixun.activity;

public interface IBaseActivity {
	public void systemExit();
}
