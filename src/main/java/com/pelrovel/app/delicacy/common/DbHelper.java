package com.pelrovel.app.delicacy.common;

import android.content.Context;
import android.content.Intent;

import com.pelrovel.app.delicacy.billing.DbUpdateActivty;

public class DbHelper {

    /** DbUpdateActivty checks for, downloads and applies the cloud database update. */
    public static void doUpdateDb(Context context) {
        context.startActivity(new Intent(context, DbUpdateActivty.class));
    }
}
