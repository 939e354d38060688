package com.lorrelix.kriyoschool.adapters;

import android.content.Context;

import com.lorrelix.kriyoschool.models.SmsModel;

import java.util.ArrayList;

/**
 * One child's parents in the SMS contacts list (SMSsendAdapter's inner list): the same rows as
 * EnquirySmsSendAdapter, name, mobile and email, each removable.
 */
public class SMSToParentsInternalItemAdapter extends EnquirySmsSendAdapter {

    public SMSToParentsInternalItemAdapter(Context context, ArrayList<SmsModel> smsList) {
        // The rows, their removal and the count all come from EnquirySmsSendAdapter.
        super(context, smsList);
    }
}
