/*
 * Finds the video stored after the JPEG image in a motion photo, and checks the photo's XMP for
 * the flag that marks one. parseVideoInfo loads the file, searches its bytes for the end-of-image
 * marker followed by a fixed box header, then gives MediaMetadataRetriever the file descriptor
 * with that offset to read the video's width, height and rotation. isMicroVideo never looks at the
 * raw bytes: it runs an XML pull parser over the stream that JpegXmpInputStream extracts. The two
 * methods share no state, and neither calls the other, so callers may use either one alone.
 */
package app.microvideo;

import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.util.Xml;

import album.VideoInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 解析器：摄取动态照片中视频部分
 */
public class MicroVideoParser {
    /**
     * Reads the whole file into memory and scans for the JPEG end marker followed by a video box
     * header. It then opens the video part from that offset. Returns null if the file is missing
     * or not a regular file, if no marker is found, or on any exception.
     */
    static public VideoInfo parseVideoInfo(String file) {
        // info is assigned only after every step has succeeded, so every failure path returns
        // null.
        VideoInfo info = null;
        ByteArrayOutputStream bas = null;
        BufferedInputStream bis = null;
        try {
            File imageFile = new File(file);
            if(!imageFile.exists() || !imageFile.isFile())  return null;

            // The scan bound below uses this length, while the bytes actually read are in
            // imgContent; the log line prints both values.
            long fileSize = imageFile.length();

            bas = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(file));

            int len = 0;
            // The bytes are accumulated in bas, so the whole file is held in memory before the
            // search starts.
            byte[] buffer = new byte[2048 * 1024];//缓存

            while ( (len = bis.read(buffer)) != -1) {
                bas.write(buffer, 0, len);
            }

            byte[] imgContent = bas.toByteArray();
            Log.d("MicovideoParaer","file size "+fileSize+" data size "+imgContent.length);
            boolean foundMicroView = false;
            int seekByteCount = 0;
            // The bound keeps index seekByteCount+8 inside the file. A file shorter than 10 bytes
            // is never scanned and yields null.
            while (seekByteCount < fileSize - 9 ) {
                // Only the first two bytes need widening, because the other seven expected values
                // (0, 0, 0, 24, 102, 116, 121) are all below 128 and compare correctly as signed
                // bytes.
                int i0 = imgContent[seekByteCount];
                int i1 = imgContent[seekByteCount+1];
                byte i2 = imgContent[seekByteCount+2];
                byte i3 = imgContent[seekByteCount+3];
                byte i4 = imgContent[seekByteCount+4];
                byte i5 = imgContent[seekByteCount+5];
                byte i6 = imgContent[seekByteCount+6];
                byte i7 = imgContent[seekByteCount+7];
                byte i8 = imgContent[seekByteCount+8];
                // Java bytes are signed, so the first two are lifted to 0..255 before comparison
                // with 255 and 217.
                if(i0<0) i0+=256;
                if(i1<0) i1+=256;

                // Incrementing before the match check leaves seekByteCount one past the marker's
                // first byte when the loop breaks.
                seekByteCount ++;

                // JPEG 结束标记 FFD9 后紧跟 MP4 的 ftyp 盒头
                if( i0 == 255 && i1 == 217 && i2 == 0 && i3==0 && i4 == 0 && i5==24 && i6==102 && i7==116 && i8 == 121){
                    // Only this exact nine-byte sequence counts. An FFD9 followed by any other
                    // bytes leaves the flag false, and the scan moves on by one byte.
                    foundMicroView = true;
                }
                // Breaking on the first match means the earliest qualifying offset in the file is
                // the one used.
                if( foundMicroView == true || seekByteCount > imgContent.length){
                    break;
                }


            }
            Log.d("MicovideoParaer","found microView flag "+foundMicroView +" seekByteCount "+ seekByteCount);
            if(foundMicroView){
                // A second stream is opened only for its file descriptor, because the retriever
                // reads the video from the file itself and not from imgContent.
                FileInputStream inputStream = null;
                MediaMetadataRetriever retriever = null;
                try {
                    inputStream = new FileInputStream(file);
                    FileDescriptor fd = inputStream.getFD();  //得到文件描述器
                    retriever = new MediaMetadataRetriever();

                    // The +1 points just past the two-byte end marker. For a marker starting at
                    // 100, seekByteCount is 101 and the video offset is 102.
                    long currPosition = seekByteCount+1;
                    // The length passed is the full file size, not the size remaining after the
                    // offset.
                    retriever.setDataSource(fd,currPosition ,fileSize);
                    String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    Log.d("MicovideoParaer","microvideo width "+ w +" height "+h +" rotation "+r);
                    // If any metadata value is null or not numeric, parseInt throws. That
                    // exception is caught and info stays null.
                    info = new VideoInfo(file,fileSize,currPosition,Integer.parseInt(w),Integer.parseInt(h),Integer.parseInt(r));
                } catch (Exception e) {
                    // A failure while reading metadata is logged here and does not reach the outer
                    // catch, so the method still returns null.
                    e.printStackTrace();
                } finally {
                    // Release and close each have their own try, so a failure in one does not stop
                    // the other.
                    try {
                        if (retriever != null) {
                            retriever.release();
                        }
                    } catch (Exception e) {}
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {
            // Read errors from the first pass end up here, and info stays null.
            e.printStackTrace();
        } finally {
            // Closing bis also closes the FileInputStream it wraps.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }
            if (bas != null) {
                try {
                    bas.close();
                } catch (Exception e) {
                }
            }
        }

        return info;
    }

    /**
     * Parses the XMP exposed by JpegXmpInputStream and looks for camera-namespace attributes on
     * Description tags. With existCheck true, it returns as soon as the BrataVio attribute is
     * seen, whatever its value. Otherwise it scans the whole document. Any parse or I/O error ends
     * the scan and returns the flag found so far.
     */
    static public boolean isMicroVideo(String file,boolean existCheck)
    {
        // A new parser is created for each call, so concurrent calls share no parser state.
        XmlPullParser par = Xml.newPullParser();
        FileInputStream fis = null;
        int veriosn = -1;
        long TsUs = -1;
        boolean bMicroVideo = false;
        try {
            fis = new FileInputStream(file);
            // The parser sees only the XMP payload bytes that JpegXmpInputStream extracts from the
            // JPEG segments, not the raw file.
            par.setInput(new JpegXmpInputStream(fis),null);
            // nextTag moves to the first start tag and throws if the input does not begin with
            // one; that ends in the catch below with false. JpegXmpInputStream stops after the
            // payload of the first standard XMP segment, so extension segments never reach the
            // parser.
            par.nextTag();
            int event=par.next();
            while ( event != XmlPullParser.END_DOCUMENT ){
                if(XmlPullParser.START_TAG == event )//若是开始标签
                {
                    // Only attributes of Description are read. A value written as a child element
                    // of Description is never seen.
                    if("Description".equals(par.getName()))//判断当前标签的名字是否为 Description
                    {
                        int attrCount = par.getAttributeCount();
                        for(int i=0;i<attrCount;i++) {
                            String ns = par.getAttributeNamespace(i);

                            // Attributes are matched by namespace URI rather than by prefix, so
                            // any prefix bound to this URI is accepted.
                            if("http://ns.google.com/photos/1.0/camera/".equals(ns)) {
                                String attri = par.getAttributeName(i);
                                String value = par.getAttributeValue(i);

                                // With existCheck true, the result depends only on the first
                                // BrataVio attribute met, even if a later one says "1".
                                if("BrataVio".equals(attri)){
                                    // Only the exact string "1" marks a motion photo.
                                    if(value!=null&&value.equals("1")){
                                        bMicroVideo = true;
                                    }
                                    if(existCheck){
                                        return bMicroVideo;
                                    }
                                } else if("BrataVioVersion".equals(attri)){
                                    // A non-numeric version ends the scan at once, so a BrataVio
                                    // attribute placed after it on the same tag is never examined.
                                    veriosn = Integer.parseInt(value);
                                } else if("BrataVioPresentationTimestampUs".equals(attri)){
                                    // The timestamp is parsed as int. A value outside int range
                                    // throws, which stops the scan and returns the current flag.
                                    TsUs = Integer.parseInt(value);
                                }
                            }
                        }
                    }
                }
                event=par.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }
        // Version and timestamp are used only in this log line. They stay -1 when absent.
        String str = "is MircoVideo :"+bMicroVideo +" version "+ veriosn + " duration "+ TsUs;
        Log.d("MicovideoParaer","parser result "+str);
        return bMicroVideo;
    }
}
