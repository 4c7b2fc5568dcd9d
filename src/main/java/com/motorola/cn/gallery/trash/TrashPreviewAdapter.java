/*
 * Pages through trash items in a ViewPager, giving each position a zoomable image page or a
 * tap-to-play video page. instantiateItem builds the page. Cloud items and image file names load
 * through Glide into a ZoomImageView. Other items get a stacked video view, first-frame thumbnail
 * and play/pause icon, which are remembered per position. When the pager settles, setPrimaryItem
 * rebinds the icon click for that page, stops the other remembered videos and reports the item,
 * its path and its one-based number to the host fragment. A single isPlaying flag tracks playback
 * across all pages.
 */
package com.motorola.cn.gallery.trash;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import zoom.ZoomImageController;
import zoom.ZoomImageView;
import com.bumptech.glide.RequestBuilder;
import com.motorola.cn.gallery.R;
import com.motorola.cn.gallery.cloud.ThumbnailType;
import com.motorola.cn.gallery.database.GalleryContract;

import app.group.GalleryUtils;
import imaging.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PreviewAdapter
 */
public class TrashPreviewAdapter extends PagerAdapter {

    /**
     * Upper zoom bound; a double tap at scale 1 jumps straight to it.
     */
    private static float MAX_SCALE = 2.4f;
    /**
     * Backing list for the pager. setItems refills it in place, and getItems hands out this same
     * list.
     */
    List<TrashItem> items = new ArrayList();
    /**
     * Page last passed to setPrimaryItem, used to skip repeated calls for the same page.
     */
    View currentView;
    /**
     * Position-keyed views of video pages, filled by createPageView and walked by
     * resetVideoClicks. Image pages never appear in these maps.
     */
    private Map<Integer, ImageView> imageViews = new LinkedHashMap<>();
    private Map<Integer, VideoView> videoViews = new LinkedHashMap<>();
    private Map<Integer, ImageView> thumbViews = new LinkedHashMap<>();
    private Context context;
    RequestOptions requestOptions = new RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    TrashDetailFragment host;
    /**
     * One flag for all pages, so toggleVideo chooses play or stop from it no matter which page
     * started playback.
     */
    private AtomicBoolean isPlaying = new AtomicBoolean(false);
    /**
     * When a video plays to its end, this sets the icon back to level 1 and clears the shared
     * flag, so the next tap starts playback again.
     */
    private class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
        private ImageView imageView;

        public VideoCompletionListener(ImageView imageView) {
            if (imageView != null) {
                this.imageView = imageView;
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            imageView.getDrawable().setLevel(1);
            isPlaying.set(false);
        }
    }

    TrashPreviewAdapter(TrashDetailFragment fragment) {
        this.host = fragment;
        context = fragment.getContext();
    }

    /**
     * Builds a provider URI for a cloud item. It picks one of two fixed base URIs by a platform
     * check, appends the media id as a path segment and sets thumbnail_type to the ordinal of
     * LARGER_THUMBNAIL.
     */
    private Uri getVideoUri(TrashItem mediaId) {
        Uri uri = Uri.parse(GalleryUtils.isLenovoPlatform(context)? "content://com.lenovo.leos.cloud.sync.CloudAlbum/recycle/media" : "content://com.syteza.cloudservice.CloudAlbum/recycle/media");
        return uri == null ? null : ContentUris.appendId(uri.buildUpon(),
                mediaId.getMediaId()).appendQueryParameter("thumbnail_type", String.valueOf(ThumbnailType.LARGER_THUMBNAIL.ordinal())).build();
    }

    private View createPageView(ViewGroup container, int position) {
        View view = null;
        // The page type is judged from the title's file name, then forced to image for cloud
        // items, so cloud videos also show as images.
        boolean isImage = GalleryUtils.isImageFileName(GalleryContract.TrashFilesContract.trashFolderPath + items.get(position).getTitle());
        String fullPath = items.get(position).getFullPath();
        if (items.get(position).isCloudFile()) {
            isImage = true;
        }
        if (isImage) {
            final ZoomImageView zoomView = new ZoomImageView(host.getContext());
            ZoomImageController zoomAttacher = zoomView.getAttacher();
            zoomView.setMaximumScale(MAX_SCALE);
            // 设置双击监听
            zoomAttacher.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    try {
                        float scale = zoomView.getScale();
                        float x = e.getX();
                        float y = e.getY();
                        // Exact check against 1. From the unzoomed state it zooms to maximum
                        // around the tap point; from any other scale it returns to minimum.
                        if (scale == 1f) {
                            zoomView.setScale(zoomView.getMaximumScale(), x, y, true);
                        } else {
                            zoomView.setScale(zoomView.getMinimumScale(), x, y, true);
                        }
                    } catch (ArrayIndexOutOfBoundsException e2) {
                    }
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });
            RequestBuilder request = null;
            if(items.get(position).isCloudFile()) {
                Uri mediaId = getVideoUri(items.get(position));
                request = Glide
                        .with(container.getContext())
                        .load(mediaId);
            } else {
                // GIF decoding is used only when both checks accept the path; otherwise the file
                // loads as a still image.
                if (GalleryUtils.isGifFile(fullPath) && GalleryUtils.isGifItem(fullPath)) {
                    RequestOptions requestOptions = new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                    request = Glide
                            .with(context)
                            .asGif()
                            .load(Uri.fromFile(new File(fullPath)))
                            .apply(requestOptions);
                } else {
                    request = Glide
                            .with(context)
                            .load(Uri.fromFile(new File(fullPath)));
                }
            }

            // request is non-null here because every branch above assigns it.
            request.into(zoomView);

            // The position doubles as the view id.
            zoomView.setId(position);
            zoomAttacher.update();
            view = zoomView;
        } else {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            ImageView thumbImageView = new ImageView(context);
            ImageView imageView = new ImageView(context);
            final VideoView videoView = new VideoView(context);
            relativeLayout.addView(videoView);
            // Children stack in the order they are added: video at the bottom, thumbnail over it,
            // icon on top. The thumbnail covers the video surface until toggleVideo hides it.
            relativeLayout.addView(thumbImageView);
            relativeLayout.addView(imageView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setImageDrawable(
                    context.getDrawable(R.drawable.trash_play_pause));
            imageView.setLayoutParams(params);
            videoView.setLayoutParams(videoParams);
            thumbImageView.setLayoutParams(videoParams);
            // Registered by position so resetVideoClicks can find this page's views later.
            imageViews.put(position, imageView);
            videoViews.put(position, videoView);
            thumbViews.put(position, thumbImageView);
            // Glide's frame option takes microseconds, so the thumbnail is the frame at 1000 µs.
            // NONE keeps it out of the disk cache.
            RequestOptions requestOptions = ((RequestOptions) new RequestOptions()
                    .frame(1000L))
                    .diskCacheStrategy(DiskCacheStrategy.NONE);
            
            Glide
                    .with(context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(fullPath)))
                    .apply(requestOptions)
                    .into(thumbImageView);
            view = relativeLayout;
        }
        // The casts do not change the object; the same view is added to the container and returned
        // as the pager's key.
        container.addView(isImage ? (ZoomImageView)view : (RelativeLayout) view);
        return isImage ? (ZoomImageView) view : (RelativeLayout) view;
    }

    /**
     * Chooses play or stop from the shared flag. Playing sets the file URI, attaches the
     * completion listener, starts playback, sets the icon to level 2 and hides the thumbnail after
     * 500 ms. Stopping calls stopPlayback and sets level 1; the thumbnail stays hidden afterwards.
     */
    private void toggleVideo(VideoView video, String fullPath, ImageView imageView, ImageView thumbImageView, View v) {
        if (!isPlaying.get()) {
            //播放
            if (video != null) {
                video.setVideoURI(Uri.fromFile(new File(fullPath)));
                video.setOnCompletionListener(new VideoCompletionListener(imageView));
                video.start();
                Log.i("TrashVideoPlayer", "start..." + fullPath);
            }
            thumbImageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    thumbImageView.setVisibility(View.GONE);
                }
            }, 500L);
            imageView.getDrawable().setLevel(2);
            isPlaying.set(true);
        } else {
            //暂停
            if (video != null) {
                Log.i("TrashVideoPlayer", "stop..." + fullPath + "  isPlay  " + video.isPlaying() + " video " + video);
                video.stopPlayback();
            }
            imageView.getDrawable().setLevel(1);
            isPlaying.set(false);
        }
    }

    /**
     * Returns early until at least one video page exists. For the current position, it binds the
     * icon's click to that page's views and the given path. Every other video page gets level 1
     * and stopped playback, which clears the shared flag. Example: if pages 2 and 3 are videos and
     * the pager settles on 3, page 2 is stopped and page 3 becomes tappable.
     */
    private void resetVideoClicks(int position, String fullPath) {
        if (imageViews.size() == 0) {
            return;
        }
        if (thumbViews.size() == 0) {
            return;
        }
        Set<Map.Entry<Integer, ImageView>> entries = imageViews.entrySet();
        Iterator<Map.Entry<Integer, ImageView>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ImageView> next = iterator.next();
            Integer pos = next.getKey();
            ImageView thumbImageView = thumbViews.get(pos);
            VideoView video = videoViews.get(pos);
            ImageView imageView1 = imageViews.get(pos);
            // pos is an Integer and position an int, so == unboxes and compares values.
            if (pos == position) {
                final VideoView video1 = videoViews.get(pos);
                imageView1.setOnClickListener((View v) -> {
                    toggleVideo(video1, fullPath, imageView1, thumbImageView, v);
                });
            } else {
                if (imageView1 != null) {
                    imageView1.getDrawable().setLevel(1);
                }
                if (video != null) {
                    isPlaying.set(false);
                    video.stopPlayback();
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the position maps keep their entries.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPageView(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Identity works because createPageView returns the page view itself as the key object.
        return view == (View) obj;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Log.d("TrashPreviewPagerAdapter", "setPrimaryItem: position:" + position);
        // The pager calls this repeatedly for the same page, and this check limits the rebinding
        // and host updates to real page changes.
        if (currentView != object) {
            currentView = (View) object;
            String fullPath = items.get(position).getFullPath();
            resetVideoClicks(position, fullPath);
            host
                    .setPath(fullPath);
            host.setTrashItem(items.get(position));
            host
                    .showContent();
            // Positions are zero-based, so the first page reports 1.
            host
                    .updateCount(position + 1);
        }
    }

    public List<TrashItem> getItems() {
        return items;
    }

    /**
     * Copies into the existing list instead of keeping the caller's, then tells the pager to
     * refresh.
     */
    public void setItems(List<TrashItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
}
