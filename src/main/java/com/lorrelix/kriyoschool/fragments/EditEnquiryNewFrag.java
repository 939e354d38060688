package com.lorrelix.kriyoschool.fragments;

/**
 * The enquiry form in edit mode: EnqDetailsFrag opens it with the enquiry under "enqModel", which
 * AddNewEnquiryFrag fills in and saves back under the enquiry's _id.
 */
public class EditEnquiryNewFrag extends AddNewEnquiryFrag {
}
