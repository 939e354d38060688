/*
 * Callback contract with six no-argument calls, one for each pick or record option an implementer
 * must handle.
 */
package com.lorrelix.kriyoschool.interfaces;

public interface SelectAttachmentsType {

    public void pickFromGallery();
    public  void pickFromCamera();
            void pickFromAudio();
            void recordAudio();
            void  pickVideoFromGallery();

      void  pickFromPdf();
}
