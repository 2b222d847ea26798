/*
 * Single-method callback through which a caller hands back a Bundle of results.
 */
package com.garnetor.jinblog.widget;

import android.os.Bundle;

public interface CallbackBundle 
{
	public void callback(Bundle bundle);
}
