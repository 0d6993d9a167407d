/*
 * Runs a timed show of videos, photos and background music from files on external storage. Paths
 * are collected by scanning a mount directory in initData, or taken from the "paths" extra in
 * UsbAction. uplaySet then finds the uplayLists entry whose begin–end clock window holds the
 * current minute and sets its display mode, and uplay sends control to one of four play routines.
 * Photo steps sleep and relaunch themselves, while videos move on through listen and nextVideo;
 * both re-check the window and go back through uplayStart once it has passed. A separate standby
 * player follows waitLists through playWaitingMusic, and both players and the status flags live in
 * the companion object, shared by every instance.
 */
package com.oblenix.bassfunction

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast

import com.oblenix.activity.R
import com.oblenix.interfaces.FileOperate
import com.oblenix.interfaces.FileStruct
import com.oblenix.net.service.DownLoadFile
import com.oblenix.timer.task.QueueReadTask
import com.oblenix.util.AnimUtil
import com.oblenix.utils.domain.ConfigInfo
import com.oblenix.view.MyVideoView

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Random
import java.util.concurrent.ExecutorService

import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.newSingleThreadContext

class Uplay(
    var info: ConfigInfo? = null,
    private val handler: Handler,
    private val context: Context,
    private val myVideoView: MyVideoView
) {

    /**
     * The three path lists are null until initData or UsbAction creates them, and many methods
     * dereference them with !!, so one of those two must run first.
     */
    private var videoPaths: ArrayList<String>? = null
    private var photoPaths: ArrayList<String>? = null
    private var audioPaths: ArrayList<String>? = null
    /**
     * Filled only by UsbAction, in the order videos, photos, audio; indices 0, 1 and 2 are copied
     * into the three lists above.
     */
    private var paths: ArrayList<ArrayList<String>>? = null
    private var fileStruct: FileStruct? = null
    /**
     * Position in videoPaths; nextVideo moves it on and resets it to 0 after the last entry or
     * when photos take over.
     */
    private var videoIndex = 0
    /**
     * Index into info.uplayLists of the entry uplaySet matched; display time, effect and volumes
     * are all read from this entry.
     */
    private var uplayIndex = 0// 指定播放第几遍U播的背景音乐
    private var waitIndex = 0// 指定播放第几遍待机的背景音乐
    /**
     * 0 when no window matches or displayModel is not "1" to "4"; uplay sends 0 to its standby
     * branch.
     */
    private var uplayModel = 0
    private var photoIndex = 0
    private var uplayAnim: Animation? = null
    private var uplayThread: Thread? = null
    /**
     * Set by playWaitingMusic whenever info is present and cleared by uplaySet when a U-play
     * window matches.
     */
    var isWait = false
    /**
     * Set by uplaySet on a match; while it is true, a later pass with no match does not call
     * stopPlay.
     */
    var isInTime = false
    /**
     * Next entry of audioPaths for playMusic, which wraps it to 0 once it reaches the list size.
     */
    private var audioIndex = 0
    var animUtil = AnimUtil
    /**
     * Set when playPhoto pauses uplayMediaPlay before switching to videos; playMusic resumes that
     * player and clears the flag, and while it is set uplaySet and nextVideo skip stopping or
     * reloading the music.
     */
    private var isPause = false
    /**
     * While true, playMusic skips all music handling and only applies the photo animation.
     */
    private var isReadCard = false
    /**
     * Gates uplayStart; set by a uplaySet match and cleared by uplay's standby branch and by
     * playWaitingMusic.
     */
    private var isUplay = false
    /**
     * Set for display mode 3 so nextVideo keeps calling onlyPlayVideo and never switches to
     * photos.
     */
    private var isOnlyPlayVideo = false
    /**
     * Message codes posted to handler; what they trigger is decided by the handler's owner.
     */
    private val PLAY_VIEW_VIS = 21
    private val TOAST_MESSAGE = 20
    private val UPDATE_PHOTO_NAME = 12
    private val UPDATE_VIDEO_NAME = 11
    /**
     * Loop condition of the UplayThread worker; uplayThreadSet and destroy clear it.
     */
    private var iscancle = true
    private var musicFile: File? = null
    private var musicName = ""
    protected var mAudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    // One thread each for the photo, video and next-video steps, made once for this Uplay rather
    // than once per step.
    private val photoContext = newSingleThreadContext("playPhoto")
    private val videoContext = newSingleThreadContext("playVideo")
    private val onlyVideoContext = newSingleThreadContext("onlyPlayVideo")
    private val nextVideoContext = newSingleThreadContext("nextVideo")

    fun getwaitIndex(): Int {
        return waitIndex
    }

    fun getuplayAnim(): Animation? {
        return uplayAnim
    }

    fun setisReadCard(isReadCard: Boolean) {
        this.isReadCard = isReadCard
    }

    /**
     * Needs the list to exist and videoIndex to be within range, or it throws.
     */
    fun getvideoPaths():String{
        return videoPaths!![videoIndex]
    }

    fun getphotoPath():String{
        return photoPaths!![photoIndex]
    }

    /**
     * Only a player that is playing is stopped and dropped; a paused one stays in waitMediaPlay.
     */
    fun stopwaitMediaPlay() {
        if (waitMediaPlay != null) {
            if (waitMediaPlay!!.isPlaying) {
                waitMediaPlay!!.stop()
                waitMediaPlay = null
            }
        }
    }

    fun pausewaitMediaPlay() {
        if (waitMediaPlay != null) {
            if (waitMediaPlay!!.isPlaying)
                waitMediaPlay!!.pause()
        }
    }

    /**
     * Callers scale a configured percentage to the range 0–15 first, e.g. "80" becomes 80 * 15 /
     * 100 = 12.
     */
    fun setVoice(voice: Int) {
        // Sets the stream to the given level, whatever list (U-play, standby, read volume) it
        // comes from.
        mAudioManager.setStreamVolume(
            AudioManager.STREAM_MUSIC, voice,
            AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
        )
    }

    /**
     * Moves on to the next video unless the drive was removed; isShared still lets it move on when
     * both flags are set.
     */
    fun listen() {
        Log.i("Uplay", "视屏播放完毕")
        if (!isRemove || isShared)
            nextVideo()
    }

    /**
     * Restarts from the first video and photo, stops what is playing, re-runs the window match and
     * dispatches again. When no window matches now, uplayModel stays 0 and uplay's else branch
     * broadcasts the standby action and clears isUplay.
     */
    fun uplayStart() {
        if (isUplay) {
            videoIndex = 0
            photoIndex = 0
            if (videoPaths!!.size > 0 || photoPaths!!.size > 0) {
                if (myVideoView != null) {
                    if (myVideoView.isPlaying)
                        myVideoView.stopPlayback()
                }
                if (uplayMediaPlay != null)
                    uplayMediaPlay!!.stop()

                Log.i("ReadCardInfoT", "U播===uplayStart")
                uplaySet()
                uplay()
            }
        }
    }

    /**
     * Clears the shared drive flags, releases both players and clears iscancle so the UplayThread
     * loop ends at its next check.
     */
    fun destroy() {
        isRemove = false
        isShared = false
        if (uplayMediaPlay != null) {
            uplayMediaPlay!!.stop()
            uplayMediaPlay!!.release()
            uplayMediaPlay = null
        }
        iscancle = false
        if (uplayThread != null) {
            uplayThread!!.interrupt()
        }
        if (waitMediaPlay != null) {
            waitMediaPlay!!.stop()
            waitMediaPlay!!.release()
            waitMediaPlay = null
        }
        isPlayVideo = false
        isPlayPhoto = false
    }

    /**
     * 待机音乐播放
     */
    fun waitingMusicSet(executorThread: ExecutorService) {
        // Runs on the given executor. If a queue read is in progress, it waits for it to finish
        // and then 2 s more before starting standby music; otherwise it starts the music at once.
        executorThread.execute(Thread(Runnable {
            if (QueueReadTask.isQueueRead) {
                while (QueueReadTask.isQueueRead) {

                }
                try {
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                playWaitingMusic()
            } else {
                playWaitingMusic()
            }
        }))
    }
    /**
     * Runs on CommonPool. Mode 1 plays videos first, mode 2 photos first (videos only if there are
     * no photos), mode 3 only videos and mode 4 only photos. Any other value leaves isPlay and
     * isUplay false, posts TOAST_MESSAGE and broadcasts "action_standBy_byuplay".
     */
    private fun uplay() {
        launch(CommonPool) {
            isReadCard = false
            Log.i("ReadCardInfoT", "U播========================模式：" + uplayModel)
            when (uplayModel) {
                1 -> {
                    isPlay = true
                    isOnlyPlayVideo = false
                    uplayModel()
                }
                2 -> {
                    if (photoPaths != null && photoPaths!!.size > 0) {
                        Log.i("ReadCardInfoT", "图片数据" + photoPaths!!.size)
                        isPlay = true
                        handler.sendEmptyMessage(PLAY_VIEW_VIS)
                        playPhoto()
                        isOnlyPlayVideo = false
                    } else if (videoPaths != null) {
                        if (videoPaths!!.size > 0) {
                            isPlay = true
                            handler.sendEmptyMessage(PLAY_VIEW_VIS)
                            playVideo()
                            isOnlyPlayVideo = false
                        }
                    }
                }
                3 -> {
                    if (videoPaths != null) {
                        if (videoPaths!!.size > 0) {
                            isPlay = true
                            isOnlyPlayVideo = true
                            handler.sendEmptyMessage(PLAY_VIEW_VIS)
                            onlyPlayVideo()
                        }
                    }
                }
                4 -> {
                    Log.i("ReadCardInfoTh", "图片数据" + photoPaths!!.size)
                    if (photoPaths != null) {
                        if (photoPaths!!.size > 0) {
                            isPlay = true
                            handler.sendEmptyMessage(PLAY_VIEW_VIS)
                            onlyPlayPhoto()
                        }
                    }
                }
                else -> {
                    isPlay = false
                    handler.sendEmptyMessage(TOAST_MESSAGE)
                    isUplay = false
                    this@Uplay.context.sendBroadcast(Intent("action_standBy_byuplay"))
                }
            }
        }
    }

    /**
     * Prefers videos and stops the standby player before them; with no videos it falls back to
     * photos.
     */
    private fun uplayModel() {
        if (videoPaths != null && videoPaths!!.size > 0) {
            handler.sendEmptyMessage(PLAY_VIEW_VIS)
            if (waitMediaPlay != null) {
                if (waitMediaPlay!!.isPlaying) {
                    waitMediaPlay!!.stop()
                    waitMediaPlay!!.release()
                    waitMediaPlay = null
                }
            }
            playVideo()
        } else if (photoPaths != null && photoPaths!!.size > 0) {
            handler.sendEmptyMessage(PLAY_VIEW_VIS)
            isReadCard = false
            playPhoto()
        }
    }

    /**
     * 初始化U盘数据
     */
    fun initData() {
        // Builds fresh lists on each call and reads only the top-level entries of the mount
        // directory. Directories are not entered, because getVideoPhoto checks isFile.
        launch(newSingleThreadContext("InitUsbData")) {
            videoPaths = ArrayList()
            photoPaths = ArrayList()
            audioPaths = ArrayList()
            paths = ArrayList()
            fileStruct = FileOperate()

            val file = File("/mnt/usbhost1")
            val files = file.listFiles()
            // listFiles returns null when the directory is missing or unreadable; the lists then
            // stay empty and nothing plays.
            if (files == null) {
                return@launch
            } else {
                Log.i("ReadCardInfoTh", "初始化进来" + files)
                if (files.isNotEmpty()) {
                    for (i in files) {
                        getVideoPhoto(i)
                    }
                    if (videoPaths != null && videoPaths!!.size > 0) {
                        // Sorting is by the full path string, so "10.mp4" comes before "2.mp4".
                        Collections.sort(videoPaths!!)
                    }
                    if (photoPaths != null && photoPaths!!.size > 0) {
                        Collections.sort(photoPaths!!)
                    }
                    if (audioPaths != null && audioPaths!!.size > 0) {
                        Collections.sort(audioPaths!!)
                    }
                }
                // Audio files alone do not start playback here, unlike in UsbAction.
                if ((videoPaths == null || videoPaths!!.size <= 0) && (photoPaths == null || photoPaths!!.size <= 0)) {
                    return@launch
                }
                Log.i("ReadCardInfoTh", "初始化进来")
                // Marks drive content as present, which lets listen and the UplayThread loop act.
                isShared = true
                uplaySet()
                uplay()
            }
        }
    }

    /**
     * 取得视频和图片路径
     */
    private fun getVideoPhoto(file: File) {
        // The name is checked against each of the three ending lists from resources, so a name
        // that matches more than one list is added to each of them.
        if (file.isFile) {
            if (fileStruct!!
                    .judgeFileType(
                        file.name,
                        context.resources
                            .getStringArray(R.array.fileEndingVideo)
                    )
            ) {
                videoPaths!!.add(file.path)
            }
        }
        if (file.isFile) {
            if (fileStruct!!
                    .judgeFileType(
                        file.name,
                        context.resources
                            .getStringArray(R.array.fileEndingPhoto)
                    )
            ) {
                photoPaths!!.add(file.path)
            }
        }
        if (file.isFile) {
            if (fileStruct!!
                    .judgeFileType(
                        file.name,
                        context.resources
                            .getStringArray(R.array.fileEndingAudio)
                    )
            ) {
                audioPaths!!.add(file.path)
            }
        }// 过滤文件类型 如.doc
    }

    /**
     * 视屏循环播放
     */
    fun nextVideo() {
        // Runs on nextVideoContext. For example, with 3 videos and videoIndex 2 it becomes 3 and
        // isLastFile(3, 3) is true, so it goes to photos when any exist outside mode 3, or
        // otherwise wraps to 0. Each branch first checks compareUplayTime and otherwise calls
        // uplayStart.
        launch(nextVideoContext) {
            videoIndex++
            if (videoPaths!!.size > 0 && !isLastFile(videoIndex, videoPaths!!.size)) {
                if (isOnlyPlayVideo) {
                    if (compareUplayTime()) {
                        onlyPlayVideo()
                    } else {
                        uplayStart()
                    }
                } else {
                    if (compareUplayTime()) {
                        playVideo()
                    } else {
                        uplayStart()
                    }
                }
            } else {
                // The switch to photos skips uplaySet while isPause is set, so the paused music is
                // not stopped by stopPlay.
                if (!isOnlyPlayVideo && photoPaths!!.size > 0 && isLastFile(
                        videoIndex,
                        videoPaths!!.size
                    )
                ) {
                    if (compareUplayTime()) {
                        videoIndex = 0
                        if (!isPause) {
                            uplaySet()
                        }
                        isReadCard = false
                        playPhoto()
                    } else {
                        uplayStart()
                    }
                } else {
                    videoIndex = 0
                    if (isOnlyPlayVideo) {
                        if (compareUplayTime()) {
                            onlyPlayVideo()
                        } else {
                            uplayStart()
                        }
                    } else {
                        if (compareUplayTime()) {
                            playVideo()
                        } else {
                            uplayStart()
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否到了播放时间
     */
    fun compareUplayTime(): Boolean {
        // Compares clock minutes only, with the text up to the first space cut off begin and end.
        // The window is inclusive: with 08:00–18:30, 18:30 matches and 18:31 does not. begin must
        // not be later than end, so a window such as 22:00–02:00 never matches. No info, or a
        // parse error, gives false.
        val dfs = SimpleDateFormat("HH:mm")
        val nowtime = dfs.format(Date())
        if (info != null) {
            var begin = info!!.uplayLists!![uplayIndex].beginTime!!
            begin = begin.substring(begin.indexOf(" ") + 1)
            var end = info!!.uplayLists!![uplayIndex].endTime!!
            end = end.substring(end.indexOf(" ") + 1)
            try {
                val beginTime = dfs.parse(begin)
                val nowTime = dfs.parse(nowtime)
                val endTime = dfs.parse(end)
                return beginTime.time <= nowTime.time && nowTime.time <= endTime.time
            } catch (e: Exception) {
            }

        }
        return false
    }

    /**
     * 同时U播和待机播放时刻比较是否到达播放时间
     * 线程
     */
    fun UplayThread() {
        // Polls once a minute. While isShared is set, it resets both indices, re-runs uplaySet and
        // dispatches like uplay. A dispatch clears iscancle, through uplayThreadSet or directly
        // for photos in mode 2, so the loop ends after its next sleep; without a dispatch it keeps
        // polling.
        val updateThread = object : Thread() {
            override fun run() {
                iscancle = true
                while (iscancle) {
                    if (isShared) {
                        videoIndex = 0
                        photoIndex = 0
                        if (videoPaths!!.size > 0 || photoPaths!!.size > 0) {
                            uplaySet()
                            if (uplayModel == 1) {
                                isPlay = true
                                isOnlyPlayVideo = false
                                uplayThreadSet()
                                uplayModel()
                            } else if (uplayModel == 2) {
                                if (photoPaths != null && photoPaths!!.size > 0) {
                                    isPlay = true
                                    iscancle = false
                                    isReadCard = false
                                    handler.sendEmptyMessage(PLAY_VIEW_VIS)
                                    playPhoto()
                                    isOnlyPlayVideo = false
                                } else if (videoPaths != null) {
                                    if (videoPaths!!.size > 0) {
                                        isPlay = true
                                        uplayThreadSet()
                                        handler.sendEmptyMessage(PLAY_VIEW_VIS)
                                        playVideo()
                                        isOnlyPlayVideo = false
                                    }
                                }
                            } else if (uplayModel == 3) {
                                if (videoPaths != null) {
                                    if (videoPaths!!.size > 0) {
                                        isPlay = true
                                        uplayThreadSet()
                                        isOnlyPlayVideo = true
                                        handler.sendEmptyMessage(PLAY_VIEW_VIS)
                                        onlyPlayVideo()
                                    }
                                }
                            } else if (uplayModel == 4) {
                                if (photoPaths != null) {
                                    if (photoPaths!!.size > 0) {
                                        isPlay = true
                                        uplayThreadSet()
                                        handler.sendEmptyMessage(PLAY_VIEW_VIS)
                                        onlyPlayPhoto()
                                    }
                                }
                            }
                        }
                    }
                    try {
                        sleep((1000 * 60).toLong())
                    } catch (e1: InterruptedException) {
                        e1.printStackTrace()
                    }

                }
            }
        }
        handler.removeCallbacks(updateThread)
        updateThread.start()
    }

    /**
     * 线程状态改变
     */
    private fun uplayThreadSet() {
        // Stops the UplayThread loop after its current sleep and drops the uplayThread reference.
        iscancle = false
        uplayThread = null
    }

    /**
     * 比较时刻 判断模式
     */
    fun uplaySet() {
        // Entries are scanned in list order and the first window holding the current minute wins
        // when windows overlap. The time is taken from index 9 of beginTime and endTime, while
        // compareUplayTime cuts after the first space, so both read the same time only when that
        // space is at index 8.
        val dfs = SimpleDateFormat("HH:mm")
        if (info != null) {
            var begin: String
            var end: String
            val length: Int
            val uplayList = info!!.uplayLists!!
            Log.i("ReadCardInfoTh", "U播时段，进来了吗：" + uplayList.toString())
            uplayIndex = 0
            uplayModel = 0
            length = uplayList.size
            for (i in 0 until length) {
                begin = uplayList[i].beginTime!!
                begin = begin.substring(9)
                val beginTime = dfs.parse(begin)

                Log.i("ReadCardInfoTh", "U播时段mbegin " + uplayList[i].beginTime!!.substring(9))
                val nowTime = dfs.parse(dfs.format(Date()))
                Log.i("ReadCardInfoTh", "U播时段mnow " + dfs.format(Date()))
                end = uplayList[i].endTime!!
                end = end.substring(9)
                val endTime = dfs.parse(end)
                Log.i("ReadCardInfoTh", "U播时段mend " + uplayList[i].endTime!!.substring(9))
                if (beginTime.time <= nowTime.time && nowTime.time <= endTime.time) {
                    Log.i("ReadCardInfoTh", "U播时段，进来了吗？")
                    uplayIndex = i
                    isInTime = true
                    val uplaymodel = uplayList[i].displayModel
                    // A displayModel other than "1" to "4" leaves uplayModel at 0 even though the
                    // window matched.
                    when (uplaymodel) {
                        "1" -> uplayModel = 1
                        "2" -> uplayModel = 2
                        "3" -> uplayModel = 3
                        "4" -> uplayModel = 4
                    }
                    Log.i("ReadCardInfoTh", "U播时段，进来了吗？uplayModel：" + uplayModel)
                    if (!isPause) {
                        stopPlay()
                    }
                    // The schedule's backMusic track is loaded only when the drive supplied no
                    // audio files; a non-numeric backMusic throws NumberFormatException.
                    if (audioPaths != null) {
                        if (audioPaths!!.size == 0) {
                            loadUplayMusic(Integer.parseInt(uplayList[i].backMusic))
                        }
                    } else {
                        loadUplayMusic(Integer.parseInt(uplayList[i].backMusic))
                    }
                    isUplay = true
                    isWait = false
                    return
                } else {
                    Log.i("ReadCardInfoTh", "meida播放时间")
                }
            }
            // Playback is stopped only if no window has matched on this instance yet.
            if (!isInTime) {
                stopPlay()
            }
        }
    }

    /**
     * 停止播放
     */
    private fun stopPlay() {
        // Releases the U-play music player and resets isPause and isPlayPhoto to false, since
        // isPause is false when it is assigned; the video view is stopped as well.
        if (uplayMediaPlay != null) {
            uplayMediaPlay!!.stop()
            uplayMediaPlay!!.release()
            uplayMediaPlay = null
            isPause = false
            isPlayPhoto = isPause
        }
        if (myVideoView != null)
            myVideoView.stopPlayback()
    }

    /**
     * 图片进入动画
     */
    fun uphotoAnimSet() {
        // Loads the displayEffect of the matched entry and passes it to animUtil only when an
        // animation results. Effect 0 cancels and clears uplayAnim, so nothing is passed on.
        if (info != null && info!!.uplayLists != null) {
            val uplayLists = info!!.uplayLists!!
            val uplayListLength = uplayLists.size
            if (uplayListLength > uplayIndex) {
                loadUplayAnim(Integer.parseInt(uplayLists[uplayIndex].displayEffect))
                if (uplayAnim != null) {
                    animUtil.setAnim(uplayAnim!!)
                }
            }
        }
    }

    /**
     * 0 cancels, 2–8 load a fixed animation resource, and other values leave uplayAnim unchanged.
     */
    private fun loadUplayAnim(model: Int) {
        when (model) {
            0 -> if (uplayAnim != null) {
                uplayAnim!!.cancel()
                uplayAnim = null
            }
            // The draw is 1–8, and drawing 1 recurses and draws again, so the result is one of 2–8
            // with equal chance. The array is new on each call, so the do-while check never
            // repeats.
            1 -> {
                val random = Random()
                val b = BooleanArray(9)
                var x: Int
                do {
                    x = random.nextInt(8) + 1
                } while (b[x])
                b[x] = true
                Log.i("ReadCardInfoTh", "uplay anim====" + x)
                loadUplayAnim(x)
            }
            2 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.up_to_down)
            3 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.down_to_up)
            4 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.left_to_right)
            5 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.right_to_left)
            6 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.alpha)
            7 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.scale)
            8 -> uplayAnim = AnimationUtils.loadAnimation(context, R.anim.rotate)
        }
    }

    /**
     * Same scheme as loadUplayAnim: 0 releases the player, and 1 draws 1–6 and re-draws on 1, so
     * it ends on one of the five tracks 2–6 with equal chance.
     */
    private fun loadUplayMusic(model: Int) {
        when (model) {
            0 -> if (uplayMediaPlay != null) {
                uplayMediaPlay!!.stop()
                uplayMediaPlay!!.release()
                uplayMediaPlay = null
            }
            1 -> {
                val random = Random()
                val b = BooleanArray(7)
                var x: Int
                do {
                    x = random.nextInt(6) + 1

                } while (b[x])
                b[x] = true
                loadUplayMusic(x)
            }
            2 -> initUplayMusic("radish.mp3")
            3 -> initUplayMusic("myburro.mp3")
            4 -> initUplayMusic("rabbit.mp3")
            5 -> initUplayMusic("duck.mp3")
            6 -> initUplayMusic("tiger.mp3")
        }
    }

    /**
     * The track is looked up under the external storage directory and fetched through
     * DownLoadFile.downMusic when missing, on the calling thread. MediaPlayer.create returns null
     * when it cannot prepare the file, and the next line then throws. The player is left unstarted
     * for playMusic, and looping keeps one track going across photos.
     */
    private fun initUplayMusic(musicName: String) {
        val SD_PATH = Environment.getExternalStorageDirectory().absolutePath + "/AnkeMusic/"
        val filePath = SD_PATH + musicName
        var musicFile = File(filePath)
        if (!musicFile.exists()) {
            musicFile = DownLoadFile.downMusic(musicName)
        }
        uplayMediaPlay = MediaPlayer.create(context, Uri.fromFile(musicFile))
        uplayMediaPlay!!.isLooping = true
        Log.i("ReadCardInfoTh", "uplayMediaPlay不是空")
    }

    /**
     * U盘移除改变状态
     */
    fun UsbRemove() {
        // isRemove stops listen from advancing, since isShared is cleared here too. Indices go
        // back to 0 and the lists are emptied in place. When they came from UsbAction they are the
        // same objects as the entries of paths.
        isRemove = true
        isShared = false
        if (myVideoView != null) {
            if (myVideoView.isPlaying)
                myVideoView.stopPlayback()
        }
        if (uplayAnim != null) {
            if (uplayAnim!!.hasStarted()) {
                uplayAnim!!.cancel()
            }
        }
        if (uplayMediaPlay != null)
            uplayMediaPlay!!.stop()
        audioIndex = 0
        videoIndex = audioIndex
        photoIndex = videoIndex
        videoPaths!!.clear()
        photoPaths!!.clear()
        audioPaths!!.clear()
    }

    /**
     * Takes the lists from the "paths" extra in video, photo, audio order. Unlike initData, audio
     * alone also starts uplaySet and uplay. The standby player is released first so it does not
     * sound over the drive content.
     */
    fun UsbAction(intent: Intent) {
        isShared = true
        isRemove = false
        if (waitMediaPlay != null) {
            waitMediaPlay!!.stop()
            waitMediaPlay!!.release()
            waitMediaPlay = null
        }
        Log.i("ReadCardInfoTh", "读取到U盘中的文件")
        videoIndex = 0
        photoIndex = 0
        videoPaths!!.clear()
        photoPaths!!.clear()
        paths = intent.getSerializableExtra("paths") as ArrayList<ArrayList<String>>
        if (paths != null && paths!!.size > 0) {
            videoPaths = paths!![0]
            photoPaths = paths!![1]
            audioPaths = paths!![2]
            if (videoPaths != null && videoPaths!!.size > 0) {
                uplaySet()
                uplay()
            } else if (photoPaths != null && photoPaths!!.size > 0) {
                uplaySet()
                uplay()
            } else if (audioPaths != null && audioPaths!!.size > 0) {
                uplaySet()
                uplay()
            } else {
                Log.i("ReadCardInfoTh", "读取不到U盘中的文件")
                Toast.makeText(
                    context,
                    "读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Log.i("ReadCardInfoTh", "读取不到U盘中的文件")
            Toast.makeText(
                context,
                "读取不到U盘中的文件,请检查U盘中是否有文件或确定U盘是否可用",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    fun pauseMediaPlay() {
        if (uplayMediaPlay != null) {
            if (uplayMediaPlay!!.isPlaying) {
                uplayMediaPlay!!.pause()
            }
        }
    }

    /**
     * 播放图片
     */
    private fun playPhoto() {
        // Each photo step launches a new coroutine for the next one on photoContext's thread. The
        // slideshow continues only through these self-calls.
        launch(photoContext) {

            // Each step starts music, posts the photo-name update and sleeps (3 + displayTimes)
            // seconds, e.g. "5" gives 8 s, the same as the default when info is null.
            if (photoIndex <photoPaths!!.size) {
                playMusic()
                handler.sendEmptyMessage(UPDATE_PHOTO_NAME)
                try {
                    if (info != null) {
                        val uplayLists = info!!.uplayLists!!

                        Thread.sleep(((3 + Integer.parseInt(uplayLists[uplayIndex].displayTimes)) * 1000).toLong())
                    } else {
                        Thread.sleep(8000)
                    }
                    // After the last photo, if videos exist, the music is paused with isPause set
                    // so playMusic can resume it later, and both indices reset before playVideo;
                    // otherwise the photos loop from 0.
                    if (photoIndex < photoPaths!!.size - 1) {
                        photoIndex++
                        if (compareUplayTime()) {
                            playPhoto()
                        } else {
                            uplayStart()
                        }
                    } else {
                        if (videoPaths != null && videoPaths!!.size > 0) {
                            if (uplayMediaPlay != null) {
                                isPause = true
                                uplayMediaPlay!!.pause()
                            }
                            photoIndex = 0
                            videoIndex = 0
                            isPlayPhoto = false
                            if (compareUplayTime()) {
                                playVideo()
                            } else {
                                uplayStart()
                            }
                        } else {
                            photoIndex = 0
                            isPlayPhoto = false
                            if (compareUplayTime()) {
                                playPhoto()
                            } else {
                                uplayStart()
                            }
                        }
                    }
                } catch (e1: NumberFormatException) {
                    e1.printStackTrace()
                } catch (e1: InterruptedException) {
                    e1.printStackTrace()
                }

            } else {
                // An index past the end, e.g. after UsbRemove emptied the list, stops the music,
                // resets photoIndex and hands over to playVideo.
                if (uplayMediaPlay != null) {
                    if (uplayMediaPlay!!.isPlaying) {
                        uplayMediaPlay!!.stop()
                    }
                }
                photoIndex = 0
                isPlayPhoto = false
                if (compareUplayTime()) {
                    playVideo()
                } else {
                    uplayStart()
                }
            }
        }
    }

    private fun onlyPlayPhoto() {
        // Like playPhoto, each step runs as a coroutine on photoContext's thread and launches the
        // next one, so neither the caller nor the stack is held while the photos go round.
        launch(photoContext) {
            // No exceptions are caught here, so a non-numeric displayTimes ends the loop. With 3
            // photos the index runs 0, 1, 2, 0 and so on, and an index out of range launches
            // nothing more.
            if (photoIndex < photoPaths!!.size) {
                playMusic()
                handler.sendEmptyMessage(UPDATE_PHOTO_NAME)

                if (info != null) {
                    val uplayLists = info!!.uplayLists!!
                    Thread.sleep(((3 + Integer.parseInt(uplayLists[uplayIndex].displayTimes)) * 1000).toLong())
                } else {
                    Thread.sleep(8000)
                }
                if (photoIndex < photoPaths!!.size - 1) {
                    photoIndex++
                } else {
                    photoIndex = 0
                    isPlayPhoto = false
                }
                if (compareUplayTime()) {
                    onlyPlayPhoto()
                } else {
                    uplayStart()
                }
            }
        }
    }

    /**
     * Resumes music paused by playPhoto first. Drive audio is loaded only when nothing is playing,
     * so one song carries across photos; audioIndex advances after each load, e.g. with 3 files 0,
     * 1, 2, 0. Without drive audio, the schedule track is restarted from the beginning at the
     * backMusicVolum level, which needs info to be set.
     */
    private fun playMusic() {
        if (!isReadCard) {

            if (isPause) {
                uplayMediaPlay!!.start()
                isPause = false
            }
            if (audioPaths != null && audioPaths!!.size > 0) {
                if (audioIndex >= audioPaths!!.size) {
                    audioIndex = 0
                }
                if (waitMediaPlay != null) {
                    if (waitMediaPlay!!.isPlaying) {
                        waitMediaPlay!!.stop()
                        waitMediaPlay!!.release()
                        waitMediaPlay = null
                    }
                }
                // 已在播放时不重新加载音乐
                if (uplayMediaPlay == null || !uplayMediaPlay!!.isPlaying) {
                    uplayMediaPlay = MediaPlayer.create(context, Uri.parse(audioPaths!![audioIndex++]))
                    try {
                        // create returns a prepared player, so stop followed by prepare puts it
                        // back in a state where start is allowed.
                        uplayMediaPlay!!.stop()
                        uplayMediaPlay!!.prepare()
                        uplayMediaPlay!!.start()
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

            } else {
                if (!isPlayPhoto) {
                    val uplayLists = info!!.uplayLists!!
                    setVoice(Integer.parseInt(uplayLists[uplayIndex].backMusicVolum) * 15 / 100)

                    if (waitMediaPlay != null) {
                        if (waitMediaPlay!!.isPlaying) {
                            waitMediaPlay!!.stop()
                            waitMediaPlay!!.release()
                            waitMediaPlay = null
                        }
                    }
                    try {
                        if (uplayMediaPlay != null) {
                            uplayMediaPlay!!.stop()
                            uplayMediaPlay!!.prepare()
                            uplayMediaPlay!!.start()
                        }
                    } catch (e: IllegalStateException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        // Runs on every call, whether or not music was handled.
        uphotoAnimSet()
    }

    /**
     * 播放视频
     */
    private fun playVideo() {
        // Sets the volume from movieVolum, e.g. "60" gives 9, then posts UPDATE_VIDEO_NAME and
        // sets the flags without starting a player itself. The next step comes through listen and
        // nextVideo. With no videos it falls back to photos while the window holds.
        launch(videoContext) {
            if (info != null) {
                val uplayLists = info!!.uplayLists!!
                setVoice(Integer.parseInt(uplayLists[uplayIndex].movieVolum) * 15 / 100)
            }
            if (videoPaths != null && videoPaths!!.size > 0) {
                handler.sendEmptyMessage(UPDATE_VIDEO_NAME)
                isPlayVideo = true
                isPlayPhoto = false
            } else {
                if (photoPaths != null && photoPaths!!.size > 0) {
                    if (compareUplayTime()) {
                        isReadCard = false
                        playPhoto()
                    } else {
                        uplayStart()
                    }
                }
            }
        }
    }

    private fun onlyPlayVideo() {
        // Like playVideo but has no photo fallback; an empty video list does nothing.
        launch(onlyVideoContext) {
            if (info != null) {
                val uplayLists = info!!.uplayLists!!
                setVoice(Integer.parseInt(uplayLists[uplayIndex].movieVolum) * 15 / 100)
            }
            if (videoPaths != null && videoPaths!!.size > 0) {
                handler.sendEmptyMessage(UPDATE_VIDEO_NAME)
                isPlayVideo = true
                isPlayPhoto = false
            }
        }
    }

    /**
     * 播放待机片段音乐
     */
    fun playWaitingMusic() {
        // The first waitLists entry whose window holds the current minute sets waitIndex and the
        // volume, loads and starts its track and clears isUplay. Each non-matching entry before it
        // stops the standby player, and entries that fail to parse are skipped.
        val dfs = SimpleDateFormat("HH:mm")
        val nowTime = dfs.format(Date())
        if (info != null) {
            var begin: String
            var end: String
            val length: Int
            val waitList = info!!.waitLists
            isWait = true
            length = waitList!!.size
            for (i in 0 until length) {// 指定播放第几遍片段
                begin = waitList[i].beginTime
                begin = begin.substring(begin.indexOf(" ") + 1)
                end = waitList[i].endTime
                end = end.substring(end.indexOf(" ") + 1)
                try {
                    val beginTime = dfs.parse(begin)
                    val NowTime = dfs.parse(nowTime)
                    val endTime = dfs.parse(end)
                    if (beginTime.time <= NowTime.time && NowTime.time <= endTime.time) {
                        waitIndex = i
                        setVoice(Integer.parseInt(waitList[i].backMusicVolum) * 15 / 100)
                        loadMusic(Integer.parseInt(waitList[i].backMusic))
                        if (waitMediaPlay != null) {
                            Log.i("ReadCardInfoTh", "进入播放音乐文件")
                            waitMediaPlay!!.start()
                        }
                        isUplay = false
                        return
                    } else {
                        if (waitMediaPlay != null)
                            waitMediaPlay!!.stop()
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Mirrors loadUplayMusic for the standby player: 1 ends on one of tracks 2–6, and 0 releases
     * the player.
     */
    private fun loadMusic(model: Int) {
        when (model) {
            0 -> if (waitMediaPlay != null) {
                waitMediaPlay!!.stop()
                waitMediaPlay!!.release()
                waitMediaPlay = null
            }
            1 -> {
                val random = Random()
                val b = BooleanArray(7)
                var x: Int
                do {
                    x = random.nextInt(6) + 1
                } while (b[x])
                b[x] = true
                loadMusic(x)
            }
            2 -> initWaitMusic("radish.mp3")
            3 -> initWaitMusic("myburro.mp3")
            4 -> initWaitMusic("rabbit.mp3")
            5 -> initWaitMusic("duck.mp3")
            6 -> initWaitMusic("tiger.mp3")
        }
    }

    /**
     * Stores the name and file in fields. When waitMediaPlay already exists it is kept, so the
     * newly named track is not applied to it; only a null player is created from the file.
     */
    private fun initWaitMusic(musicName: String) {
        this.musicName = musicName
        val SD_PATH = Environment.getExternalStorageDirectory().absolutePath + "/AnkeMusic/"
        val filePath = SD_PATH + this.musicName
        // If the file is missing, it is downloaded on the calling thread, as in initUplayMusic,
        // so the player below is created from the downloaded file.
        musicFile = File(filePath)
        if (musicFile == null || !musicFile!!.exists()) {
            Log.i("ReadCardInfoTh", "进入下载音乐文件")
            musicFile = DownLoadFile.downMusic(this@Uplay.musicName)
        }

        if (waitMediaPlay == null) {
            Log.i("ReadCardInfoTh", "开始播放音乐")
            waitMediaPlay = MediaPlayer.create(context, Uri.fromFile(musicFile))
        }
        waitMediaPlay!!.isLooping = true
    }

    /**
     * True once index reaches length, e.g. (3, 3) is true and (2, 3) is false; with an empty list
     * any index of 0 or more counts as last.
     */
    fun isLastFile(index: Int, length: Int): Boolean {
        return index >= length
    }

    /**
     * Companion state is shared by every Uplay instance and can be read and changed from outside
     * the class.
     */
    companion object {
        var uplayMediaPlay: MediaPlayer? = null
        var waitMediaPlay: MediaPlayer? = null
        /**
         * Starts true, so listen does not advance until UsbAction or destroy clears it, unless
         * isShared is set.
         */
        var isRemove = true
        /**
         * Set when drive content is loaded and cleared by UsbRemove and destroy; it gates both
         * listen and the UplayThread loop.
         */
        var isShared = false
        var isPlay = false
        var isPlayPhoto = false
        var isPlayVideo = false
    }

}
