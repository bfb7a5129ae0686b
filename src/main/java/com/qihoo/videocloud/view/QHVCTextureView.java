/*
 * A TextureView that hands its SurfaceTexture to an attached player and scales and rotates the
 * picture to fit the video's aspect ratio and render mode. The surface callbacks store the texture
 * in the inner holder and forward it through setSurface with an action tag, but only between
 * onPlay and onStop. updateTransform maps the view bounds onto a centered rectangle sized by the
 * render mode, then rotates by the player's rotation. It runs on a size change, on setVideoRatio,
 * and after a non-null surface is forwarded, and does nothing until a nonzero ratio is set.
 */
package com.qihoo.videocloud.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.IQHVCPlayerAdvanced;

public class QHVCTextureView extends TextureView  implements TextureView.SurfaceTextureListener, ILiveCloudDisplay {

    private static final String TAG = "TexturePlayView";

    /**
     * Only stored and logged here.
     */
    private int handle = 0;

    private DisplayCtrl m_dis_ctrl = null;

    /**
     * Gates every surface hand-off; a texture that arrives before onPlay is not passed on until
     * resumeSurface or a query message.
     */
    private boolean m_is_play = false;

    private float mVideoRatio  = 0f;
    private int   mVideoRendMode = 0;
    private IQHVCPlayerAdvanced mLiveCloudPlayer;
    /**
     * Compared against the mode read from the player; FULL, or any value other than IN and OUT,
     * leaves the video rectangle equal to the view, so the picture is stretched.
     */
    public static int RENDER_MODE_IN = 0;
    public static int RENDER_MODE_OUT = 1;
    public static int RENDER_MODE_FULL = 2;

    public QHVCTextureView(Context context) {
        super(context);
        initialize();
    }

    public QHVCTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public void setPlayer(IQHVCPlayerAdvanced player){
        mLiveCloudPlayer = player;
    }
    private void initialize() {
        m_dis_ctrl = new DisplayCtrl();
        setSurfaceTextureListener(this);
    }

    @Override
    public void setHandle(int handle) {
        PlayerLogger.e(TAG, "setPlayerId handle=" + handle);
        this.handle = handle;
    }

    @Override
    public void stopRender() {
        PlayerLogger.d(TAG, "stopRender");
    }

    public void onPlay() {
        m_is_play = true;
        PlayerLogger.i(TAG, "on_play");
    }

    public void onStop() {
        m_is_play = false;
        PlayerLogger.i(TAG, "on_stop");
    }

    @Override
    public void startRender() {
        PlayerLogger.d(TAG, "startRender");
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        PlayerLogger.d(TAG, "onSurfaceTextureAvailable width=" + width + " height=" + height);

        // The holder keeps the texture so that pause, resume and query can send it again later.
        m_dis_ctrl.setSurfaceTexture(surface);
        setSurface("new",m_dis_ctrl.getSurfaceTexture());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int i, int i1) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        PlayerLogger.d(TAG, "onSurfaceTextureDestroyed");

        m_dis_ctrl.setSurfaceTexture(null);
        setSurface("destroy",m_dis_ctrl.getSurfaceTexture());
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    private void setSurface(String action,SurfaceTexture texture) {
        PlayerLogger.i(TAG, "setSurface texture=" + texture + " m_is_play=" + m_is_play + " handle=" + handle);
        if (m_is_play) {
            if(mLiveCloudPlayer != null) {
                mLiveCloudPlayer.setSurface(action, texture);
            }

            if(texture != null) {
                updateTransform();
            }

        }
    }

    public void pauseSurface() {
        PlayerLogger.i(TAG, "pauseSurface");
        // Sending null means no transform update follows.
        setSurface("pause",null);
    }

    public void resumeSurface() {
        PlayerLogger.i(TAG, "resumeSurface");
        setSurface("resume",m_dis_ctrl.getSurfaceTexture());
    }

    /**
     * 消息类型，目前暂有：
     * RENDER_MESSAGE_TYPE_QUERY_SURFACE
     * RENDER_MESSAGE_TYPE_SURFACE_CHANGE
     */
    public void render_proc(long msg, long param) {
        // Message 1 sends the stored texture again with action "query" if one exists, still
        // subject to the play gate.
        if(msg == 1){//DEVICE_RENDER_QUERY_SURFACE
            PlayerLogger.d(TAG,"suface DEVICE_RENDER_QUERY_SURFACE");
            SurfaceTexture surface = m_dis_ctrl.getSurfaceTexture();
            if(surface != null){
                setSurface("query",surface);
            }
        }else if(msg == 2){
            // Width sits in bits 16 to 31 and height in the low 16 bits, e.g. 0x050002D0 gives
            // 1280 and 720; both are only logged.
            int width  = (int)((param >> 16) & 0xFFFF);
            int height = (int)(param & 0xFFFF);

            PlayerLogger.d(TAG,"suface change "+param+" width "+width+" height "+height);
        }
    }

    class DisplayCtrl {
        private SurfaceTexture m_surfaceTexture = null;

        public DisplayCtrl() {}

        public void setSurfaceTexture(SurfaceTexture texture) {
            m_surfaceTexture = null;
            m_surfaceTexture = texture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return m_surfaceTexture;
        }
    }

    @Override
    protected void onSizeChanged (int width, int height, int oldwidth, int oldheight){
        super.onSizeChanged(width,height,oldwidth,oldheight);
        PlayerLogger.d(TAG,"TextureView onSizeChanged  width "+width+" height "+height);
        updateTransform();
    }

    public void setVideoRatio(float videoRatio){
        if(mLiveCloudPlayer != null) {
            // The mode is read only here, so a later change in the player takes effect on the next
            // call.
            mVideoRendMode = mLiveCloudPlayer.getRenderMode();
        }else{
            mVideoRendMode = 0;
        }
        mVideoRatio = videoRatio;
        PlayerLogger.d(TAG,"TextureView setVideoRatio renderMode: "+mVideoRendMode+" videoRatio: "+videoRatio);
        updateTransform();
    }

    private void updateTransform(){
        // Zero means no ratio is known yet; returning early also avoids dividing by zero below.
        if(mVideoRatio == 0f){
            return;
        }

        double ratio = (double)mVideoRatio;
        int rotate = 0;

        if(mLiveCloudPlayer != null)
            rotate = mLiveCloudPlayer.getPropertyRotate();

        int surface_width = getWidth();
        int surface_height = getHeight();

        // For 90 or 270 the fit is done in rotated space: the view sides swap and the ratio
        // inverts, and postRotate later turns the result upright.
        if(rotate == 90 || rotate == 270){
            ratio = 1 /(double)mVideoRatio;
            surface_width  = getHeight();
            surface_height = getWidth();
        }

        int video_width  = surface_width;
        int video_height = surface_height;

        // Fit inside: for a 1080x1920 view and ratio 1.78, 1080 <= 1920*1.78, so height becomes
        // (int)(1080/1.78+0.5)=607, and the 1080x607 picture gets bars above and below.
        if(mVideoRendMode == RENDER_MODE_IN){
            if((double)surface_width <= ((double)surface_height * ratio)){
                video_height     = (int)(((double)surface_width / ratio) + 0.5);
            }else{
                video_width = (int)(((double)surface_height * ratio) + 0.5);
            }
        }else if(mVideoRendMode == RENDER_MODE_OUT){
            if((double)surface_width >= ((double)surface_height * ratio)){
                video_height     = (int)(((double)surface_width / ratio) + 0.5);
            }else{
                video_width = (int)(((double)surface_height * ratio) + 0.5);
            }
        }

        RectF rectSrc = new RectF(0, 0, getWidth(), getHeight());
        // The rectangle is centered in the view; its offsets go negative when the video is larger
        // than the view.
        RectF rectDst = new RectF((rectSrc.width() - (float)video_width)/2, (rectSrc.height() - (float)video_height)/2,
                (rectSrc.width() - (float)video_width)/2 + (float)video_width,
                (rectSrc.height() - (float)video_height)/2 + (float)video_height);
        PlayerLogger.d(TAG,"TextureView updateTransform  left "+rectDst.left+" top "+rectDst.top+" right "+rectDst.right+" bottom "+rectDst.bottom);
        try{
            Matrix txMatrix = new Matrix();
            if (txMatrix != null){
                Matrix curMatrix = getMatrix();
                if (curMatrix != null){
                    txMatrix.set(curMatrix);
                }

                // Maps the whole view onto the centered rectangle by scaling and translating; the
                // rotation is then applied about the view's center.
                txMatrix.setRectToRect(rectSrc,rectDst, Matrix.ScaleToFit.FILL);
                txMatrix.postRotate(rotate, rectSrc.centerX(),rectSrc.centerY());

                setTransform(txMatrix);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
