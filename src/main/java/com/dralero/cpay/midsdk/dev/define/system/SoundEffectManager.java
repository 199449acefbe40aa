/*
 * Plays five short sound effects through one SoundPool owned by a lazily created single instance.
 * The constructor finds each effect under the SD card root, copies it from the app assets if it is
 * missing, and loads it into the pool. It stores each sound id in idMap keyed by asset path, and
 * each play method looks its id up by the same path.
 */
package com.dralero.cpay.midsdk.dev.define.system;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.dralero.cpay.midsdk.dev.common.utils.PrivateLogger;
import com.dralero.cpay.midsdk.dev.common.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * SoundEffectManager 用于播放声音。 <p>
 * 使用前保证Context环境已初始化，并从assets中复制音效到sdcard
 */
public class SoundEffectManager {

    private final static PrivateLogger logger = PrivateLogger.getDefaultInstance();
    private final static String TAG = SoundEffectManager.class.getSimpleName();

    private static SoundEffectManager instance;

    private SoundPool soundPool;
    private Map<String,Integer> idMap = new HashMap<>();
    private boolean loadedFlag;

    private static String[] assetPaths = {
            "sound_effects/beep.ogg",
            "sound_effects/failure.ogg",
            "sound_effects/pineffect.ogg",
            "sound_effects/success.ogg",
            "sound_effects/error.ogg"

    };


    /**
     *   获取音效管理器实例。
     */
    public static SoundEffectManager getInstance(Context context){
        // Only the first call's context is used; later calls return the existing instance whatever
        // context they pass.
        if(instance == null){
            instance = new SoundEffectManager(context);
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    private SoundEffectManager(Context context){
        // Allows up to five streams at once, played on the music audio stream.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        loadedFlag = false;
        String sdPath=Utils.getSDCardRootPath()+ File.separator;
        for(String assetPath : assetPaths){
            int voice = 0;
            File file = new File(sdPath+assetPath);
            if(!file.exists()){
                copy(context,assetPath);
            }
            // load returns at once while decoding continues in the background, so a play call made
            // right after construction may produce no sound.
            voice = soundPool.load(sdPath+assetPath, 1);
            idMap.put(assetPath,voice);
        }
    }


    /**
     * Returns false on any IO failure; the constructor ignores the result and loads the path
     * either way.
     */
    private boolean copy(Context context,String assetPath){
        String sdPath=Utils.getSDCardRootPath()+ File.separator;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        File file = null;
        try {
            bis = new BufferedInputStream(context.getAssets().open(assetPath));
            // The folder matches the prefix of every asset path, so the copy lands where the
            // constructor loads from.
            File dir = new File(sdPath+"/sound_effects");//创建文件夹
            if (!dir.exists()){
                dir.mkdir();
            }
            file=new File(sdPath+assetPath);//创建文件

            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Copies in 100 KiB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[100 * 1024];
            int len = 0;
            while((len = bis.read(buffer)) != -1){
                bos.write(buffer, 0, len);
            }
            bis.close();
            bos.close();
            return true;
        } catch (IOException e) {
            logger.warn(TAG,"复制文件失败，"+assetPath);
            e.printStackTrace();
            // Both streams are closed and a partly written file is removed, so the next start
            // copies the asset again.
            try {
                if (bis != null) bis.close();
            } catch (IOException ignored) {
            }
            try {
                if (bos != null) bos.close();
            } catch (IOException ignored) {
            }
            if (file != null) file.delete();
            return false;
        }

    }

    /**
     * 播放嘀
     */
    public void playBeep(){
        // Plays with left and right volume 1, priority 0, no loop and normal rate 1.
        soundPool.play(idMap.get(assetPaths[0]), 1, 1, 0, 0, 1);
    }

    /**
     * 播放失败
     */
    public void playFailure(){
        soundPool.play(idMap.get(assetPaths[1]), 1, 1, 0, 0, 1);
    }


    /**
     * 播放按键声音效
     */
    public void playPinEffect(){
        soundPool.play(idMap.get(assetPaths[2]), 1, 1, 0, 0, 1);
    }

    /**
     * 播放成功的声音
     */
    public void playSuccess(){
        soundPool.play(idMap.get(assetPaths[3]), 1, 1, 0, 0, 1);
    }

    /**
     * 播放错误的声音
     */
    public void playError(){
        // Same as the others except for rate 0.7, so this sound plays slower and lower.
        soundPool.play(idMap.get(assetPaths[4]), 1, 1, 0, 0, 0.7f);
    }
}
