/*
 * Declares a policy whose one method receives a context, module id and an IVersions lookup, and
 * returns an i.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

import com.bumptech.glide.load.engine.cache.i;
import com.google.android.gms.common.annotation.KeepForSdk;

public interface DynamiteModule$VersionPolicy
{
    i a(Context context, String moduleId, IVersions versions);
    
    @KeepForSdk
    public interface IVersions
    {
        /**
         * Unlike b, this lookup also takes a boolean flag; both return an int for the module id.
         */
        int a(Context context, String moduleId, boolean flag);
        
        int b(Context context, String moduleId);
    }
}
