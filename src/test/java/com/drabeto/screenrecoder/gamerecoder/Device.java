package com.drabeto.screenrecoder.gamerecoder;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.view.Surface;

import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** The test's part as the device and the system: consent, encoder profiles, screen frames. */
final class Device {

    /** The system's side of the projection: calling its onStop() ends the capture. */
    static IMediaProjectionCallback projectionCallback;

    /** The result of the system's screen-capture consent dialog, when the user agrees. */
    static Intent consent() {
        Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "start":
                            projectionCallback = (IMediaProjectionCallback) args[0];
                            return null;
                        case "isValid":
                        case "canProjectVideo":
                            return true;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        case "asBinder":
                            return binder;
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0) : null;
                });
        binder.attachInterface(projection, IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
        return new Intent().putExtras(extras);
    }

    /** A back camera whose encoder offers every profile the recorder asks for. */
    static void encoderProfiles() {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        for (int quality : new int[]{CamcorderProfile.QUALITY_LOW, CamcorderProfile.QUALITY_HIGH, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                    10, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12));
        }
    }

    /** The screen draws one frame into the screenshot reader's surface. */
    static void screenFrame(int color) {
        FramePixels.color = color;
        Surface surface = FNCY_ScreenRecordService.mImageReader.getSurface();
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    /** Android enforces a registered callback only for apps targeting 34+; this app targets 29. */
    @Implements(MediaProjection.class)
    public static class NoCallbackRequired {
        @Implementation
        protected boolean shouldMediaProjectionRequireCallback() {
            return false;
        }
    }

    /** An encoder that refuses the recorder's settings: prepare() leaves the empty output file and fails, and stop() throws unless recording. */
    @Implements(MediaRecorder.class)
    public static class RefusingEncoder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            try {
                new FileOutputStream(getOutputPath()).close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // the real prepare() declares IOException; its shadow does not
            RefusingEncoder.<RuntimeException>rethrow(new IOException("prepare failed"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> void rethrow(Throwable e) throws E {
            throw (E) e;
        }

        @Implementation
        protected void stop() {
            if (getState() != STATE_RECORDING) throw new IllegalStateException();
            super.stop();
        }
    }

    /** The pixels of a screen frame, one colour, as a single RGBA plane whose rows carry 16 pixels of padding. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class FramePixels extends ShadowImageReader.ShadowSurfaceImage {
        static int color;
        @RealObject
        Object image;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int format, long usage) throws ClassNotFoundException {
            int width = getWidth() + 16;
            // the plane reads its buffer in native order, and the host's bitmap takes its ints as ARGB
            ByteBuffer buffer = ByteBuffer.allocate(width * getHeight() * 4).order(ByteOrder.nativeOrder());
            while (buffer.hasRemaining()) buffer.putInt(color);
            buffer.rewind();
            Class<?> imageClass = Class.forName("android.media.ImageReader$SurfaceImage");
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Object planes = Array.newInstance(planeClass, 1);
            Array.set(planes, 0, ReflectionHelpers.callConstructor(planeClass, from(imageClass, image),
                    from(int.class, width * 4), from(int.class, 4), from(ByteBuffer.class, buffer)));
            return planes;
        }
    }
}
