/*
 * Builds TimelineData descriptions for a fixed set of video templates. Each is made of hard-coded
 * clips, clip effects, transitions and one music track, with times in microseconds as the file's
 * own comments show. createTemplateTimeline is the entry point: it picks a builder from the group
 * and category values. Each builder fills a new TimelineData and calls installEffectPackage for
 * every effect or transition package it uses, storing the returned id as the effect's fxId or the
 * transition's name. The nine fixed-template builders reuse one media path for every clip and end
 * with applyVideoResolution, so the project resolution follows that media; the beat-driven builder
 * cuts clips from a beat list and fixes the resolution instead.
 */
package com.veltatix.plugin.view.template_time_line

import com.meicam.sdk.NvsAVFileInfo
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsVideoResolution
import com.veltatix.datainfo.ClipInfo
import com.veltatix.datainfo.MusicInfo
import com.veltatix.datainfo.TimelineData
import com.veltatix.datainfo.TransitionInfo
import com.veltatix.datainfo.VideoClipFxInfo
import com.veltatix.plugin.audio_tag.AudioBeats
import com.veltatix.utils.PackageManagerUtil
import com.veltatix.utils.TimelineUtil
import com.veltatix.utils.Util
import com.veltatix.utils.asset.AssetsUtils

/**
 * 时间线数据构建工具。
 */
object NsTimelineUtils {
    var baseDir: String = ""

    /**
     * Maps a category value to a music file name under time_line/aiVideoMusic, and only
     * createBgmTimeline reads it. Keys 21 and 28 are absent. Category 28 is routed to
     * createPolaroidTimeline before the range check, while 21 reaches createBgmTimeline and gets
     * clips with no music.
     */
    private val bgmFileNames = mapOf(
        9 to "PinchBgm.MP3",
        10 to "CutCakeBgm.MP3",
        11 to "FLyBgm.MP3",
        12 to "ShootingBgm.MP3",
        13 to "MusclesBgm.MP3",
        14 to "FlattenBgm.MP3",
        15 to "DogsBgm.MP3",
        16 to "ShyFistBgm.MP3",
        17 to "VenomBgm.MP3",
        18 to "FatFLyBgm.MP3",
        19 to "WindDustBgm.MP3",
        20 to "ThunderManBgm.MP3",
        22 to "LoveSignBgm.MP3",
        23 to "LightWingsBgm.MP3",
        24 to "ScreenSmoochBgm.MP3",
        25 to "CelestialWingsBgm.MP3",
        26 to "Q-StyleSnapBgm.MP3",
        27 to "OceanSurfBgm.MP3",
        29 to "SwingDanceBgm.MP3"
    )

    /**
     * Builds two back-to-back clips of the same media, 4 s then 5 s, with two effects on the first
     * clip, one transition and a music trim of 9 s. Each clip's startTime is the previous
     * startTime plus the previous position value (0 + 4000000 = 4000000), and the music trimOut
     * equals the summed clip lengths (4000000 + 5000000). Keep those three in step when changing a
     * duration.
     */
    fun createLensFlareTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        // A null, empty or whitespace-only url falls back to the bundled default image. The same
        // path feeds every clip and the resolution probe at the end, and every fixed-template
        // builder below repeats this fallback.
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clipInfos = mutableListOf<ClipInfo>()
        // 第一段 (0 ~ 4s)：特效1 + 特效2
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 4000000L
            outPoint = 4000000L
            // Both effects start at the clip's 0 and overlap: fx1 ends at 1000000 and fx2 at
            // 2000000, and both stay inside the clip's 4000000 length.
            val fx1 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "F4E46BD9-D706-4255-866E-0178745ECAAC",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 1000000L
            }
            val fx2 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "FAC6D3F9-BEAE-482C-9855-E157786A95F0",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 2000000L
            }
            // The effects are kept in the order of this list, fx1 then fx2.
            effects = listOf(fx1, fx2)
        }
        clipInfos.add(clipInfo1)
        // 第二段 (4s ~ 9s)
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            startTime = 4000000L
            inPoint = 0L
            position = 5000000L
            outPoint = 5000000L
        }
        clipInfos.add(clipInfo2)
        timelineData.clips = clipInfos
        val transitionInfos = mutableListOf<TransitionInfo>()
        // This transition is given only a literal name string. No package installer is called and
        // type is left at its default, unlike the packaged transitions in the other builders.
        val transitionInfo = TransitionInfo().apply {
            name = "Lens Flare"
        }
        transitionInfos.add(transitionInfo)
        timelineData.transitions = transitionInfos
        // The music trim ends at 9000000, which is the end of the second clip (4000000 + 5000000).
        val musicInfo = MusicInfo().apply {
            filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/comics.mp3")
            inPoint = 0L
            trimIn = 0L
            trimOut = 9000000L
        }
        timelineData.musics = listOf(musicInfo)
        // Runs last and reads only dataPath, so the clips, transitions and music set above do not
        // affect the chosen resolution.
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /** BGM 模板：两段视频 + 按模板类型选择的 BGM */
    fun createBgmTimeline(categoryValue: Int, url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clipInfos = mutableListOf<ClipInfo>()
        // The clip lengths of 1000000 and 6000000 add up to the 7000000 music trim below. The
        // single effect ends at 700000, inside the first clip.
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 1000000L
            outPoint = 1000000L
            effects = listOf(
                VideoClipFxInfo().apply {
                    fxId = installEffectPackage(
                        "FAC6D3F9-BEAE-482C-9855-E157786A95F0",
                        0
                    )
                    intensity = 1.0f
                    inPoint = 0L
                    outPoint = 700000L
                }
            )
        }
        clipInfos.add(clipInfo1)
        // Starts where the first clip ends, at 1000000, and runs 6000000.
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            startTime = 1000000L
            inPoint = 0L
            position = 6000000L
            outPoint = 6000000L
        }
        clipInfos.add(clipInfo2)
        // Clips are set before the music lookup, so an unmapped category still returns both clips,
        // only without music.
        timelineData.clips = clipInfos

        // Only mapped categories get background music. Any other value returns clips with no music.
        bgmFileNames[categoryValue]?.let { fileName ->
            val musicInfo = MusicInfo().apply {
                // Example: category 15 resolves to time_line/aiVideoMusic/DogsBgm.MP3, trimmed at
                // 7000000 like every mapped category.
                filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/$fileName")
                inPoint = 0L
                trimIn = 0L
                trimOut = 7000000L
            }
            timelineData.musics = listOf(musicInfo)
        }
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }


    /**
     * Uses the same two-clip shape as the BGM template. The clips run 1 s and 5 s, one effect
     * covers the whole first clip, there are no transitions, and the music is trimmed to the 6 s
     * total.
     */
    fun createDoubleKissTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clipInfos = ArrayList<ClipInfo?>()
        val clipInfo1 =
            ClipInfo()
                .apply {
                    path = dataPath
                    startTime = 0L
                    inPoint = 0L
                    position = 1000000L
                    outPoint = 1000000L
                    val videoClipFxInfo1 =
                        VideoClipFxInfo().apply {
                            fxId =
                                installEffectPackage(
                                    "F4E46BD9-D706-4255-866E-0178745ECAAC",
                                    0
                                )
                            intensity = 1.0f
                            inPoint = 0L
                            outPoint = 1000000L
                        }
                    effects =
                        listOf<VideoClipFxInfo?>(videoClipFxInfo1)
                }
        clipInfos.add(clipInfo1)
        val clipInfo2 =
            ClipInfo()
                .apply {
                    path = dataPath
                    // Starts at 1000000, the end of the 1000000-long first clip.
                    startTime = 1000000L
                    inPoint = 0L
                    position = 5000000L
                    outPoint = 5000000L
                }
        clipInfos.add(clipInfo2)
        timelineData.clips = clipInfos
        val musicInfo =
            MusicInfo()
                .apply {
                    filePath =
                        AssetsUtils.getAssetPath("time_line/aiVideoMusic/double_kiss_bgm.mp3")
                    inPoint = 0L
                    trimIn = 0L
                    // 6000000 equals 1000000 + 5000000, the summed clip lengths.
                    trimOut = 6000000L
                }
        timelineData.musics = listOf<MusicInfo?>(musicInfo)
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }


    /**
     * Builds three back-to-back clips of 2.5 s, 2.5 s and 5 s, starting at 0, 2500000 and 5000000.
     * It adds two installed transitions, one fewer than the clips, and trims the music to the 10 s
     * total.
     */
    fun createSwapFaceTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clips = mutableListOf<ClipInfo>()
        // 第一段：视频 + 特效1
        val clipInfo1 =
            ClipInfo()
                .apply {
                    path = dataPath
                    startTime = 0L
                    inPoint = 0L
                    position = 2500000L
                    outPoint = 2500000L
                    val videoFx1 =
                        VideoClipFxInfo().apply {
                            fxId = installEffectPackage(
                                "32A91305-EE68-43A0-B45F-2207F93E849D",
                                0
                            )
                            intensity = 1.0f
                            inPoint = 0L
                            outPoint = 4000000L
                        }
                    effects = listOf(videoFx1)
                }
        clips.add(clipInfo1)
        timelineData.clips = clips
        // 第二段：视频 + 特效2
        val clipInfo2 =
            ClipInfo()
                .apply {
                    path = dataPath
                    // Starts at 2500000, the end of the first clip.
                    startTime = 2500000L
                    inPoint = 0L
                    position = 2500000L
                    outPoint = 2500000L
                    val videoFx2 =
                        VideoClipFxInfo().apply {
                            fxId = installEffectPackage(
                                "D1FF4E28-31D4-4DD3-A099-13EB9CC8EDBE",
                                0
                            )
                            intensity = 1.0f
                            // This effect covers 1500000 to 2000000 of the second clip's 2500000
                            // length, which leaves 500000 after it before the clip ends.
                            inPoint = 1500000L
                            outPoint = 2000000L
                        }
                    effects = listOf(videoFx2)
                }
        clips.add(clipInfo2)
        // 第三段：视频
        val clipInfo3 =
            ClipInfo()
                .apply {
                    path = dataPath
                    // Starts at 5000000, the sum of the first two clip lengths.
                    startTime = 5000000L
                    inPoint = 0L
                    position = 5000000L
                    outPoint = 5000000L
                }
        clips.add(clipInfo3)

        val transitions = mutableListOf<TransitionInfo>()
        // 转场-1
        val transitionInfo1 =
            TransitionInfo()
                .apply {
                    // Packaged transitions are installed as type 1, which installEffectPackage
                    // maps to the videoTransition asset folder. The returned package id becomes
                    // the transition name.
                    type = TransitionInfo.TYPE_PACKAGE
                    name =
                        installEffectPackage(
                            "A4946E79-C658-4F11-92CB-82B5AEE3E6A6",
                            1
                        )
                }
        transitions.add(transitionInfo1)
        // 转场-2
        val transitionInfo2 =
            TransitionInfo()
                .apply {
                    type = TransitionInfo.TYPE_PACKAGE
                    name =
                        installEffectPackage(
                            "2EA08FB1-8D30-46EC-B966-3E905572FDCF",
                            1
                        )
                }
        transitions.add(transitionInfo2)
        // The list holds two transitions in order, the first package then the second.
        timelineData.transitions = transitions
        val musicInfo =
            MusicInfo()
                .apply {
                    filePath =
                        AssetsUtils.getAssetPath("time_line/aiVideoMusic/swap_face.mp3")
                    inPoint = 0L
                    trimIn = 0L
                    // 10000000 is the total of 2500000 + 2500000 + 5000000.
                    trimOut = 10000000L
                }
        timelineData.musics = listOf<MusicInfo?>(musicInfo)
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /**
     * Builds two clips of 4 s and 6 s. The first clip carries the same two effects as in
     * createLensFlareTimeline, there is one installed transition, and the music trim of 10 s
     * matches the clip total.
     */
    fun createScenarioTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clipInfos = mutableListOf<ClipInfo>()
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 4000000L
            outPoint = 4000000L
            val fx1 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "F4E46BD9-D706-4255-866E-0178745ECAAC",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 1000000L
            }
            val fx2 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "FAC6D3F9-BEAE-482C-9855-E157786A95F0",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 2000000L
            }
            effects = listOf(fx1, fx2)
        }
        clipInfos.add(clipInfo1)
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            // Starts at 4000000, where the first clip ends.
            startTime = 4000000L
            inPoint = 0L
            position = 6000000L
            outPoint = 6000000L
        }
        clipInfos.add(clipInfo2)
        timelineData.clips = clipInfos
        val transitionInfos = mutableListOf<TransitionInfo>()
        val transitionInfo1 = TransitionInfo().apply {
            type = TransitionInfo.TYPE_PACKAGE
            name = installEffectPackage(
                "5F9838F3-4059-4EDC-85C4-D65E584A0924",
                1
            )
        }
        transitionInfos.add(transitionInfo1)
        timelineData.transitions = transitionInfos
        val musicInfo = MusicInfo().apply {
            filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/scenario.mp3")
            inPoint = 0L
            trimIn = 0L
            trimOut = 10000000L
        }
        timelineData.musics = listOf(musicInfo)
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /**
     * Builds two clips of 1 s and 6 s, with one effect ending at 700000 on the first clip. It adds
     * no transitions and trims the music to 7 s.
     */
    fun createGirlFriendTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clipInfos = mutableListOf<ClipInfo>()
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 1000000L
            outPoint = 1000000L
            val fx = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "A33D5E33-E7B9-4EA7-A3B0-9FAA63DD7B9A",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 700000L
            }
            effects = listOf(fx)
        }
        clipInfos.add(clipInfo1)
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            startTime = 1000000L
            inPoint = 0L
            position = 6000000L
            outPoint = 6000000L
        }
        clipInfos.add(clipInfo2)
        timelineData.clips = clipInfos

        val musicInfo = MusicInfo().apply {
            filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/girl_friend.mp3")
            inPoint = 0L
            trimIn = 0L
            // 7000000 equals 1000000 + 6000000.
            trimOut = 7000000L
        }
        timelineData.musics = listOf(musicInfo)
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /**
     * Builds clips of 1 s and 5 s. The first carries one effect over its whole length, 0 to
     * 1000000, and the music is trimmed to the 6 s total.
     */
    fun createMakeItMoveTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clips = mutableListOf<ClipInfo>()
        // 第一段 (0 ~ 1s)
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 1000000L
            outPoint = 1000000L
            val fx1 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "FAC6D3F9-BEAE-482C-9855-E157786A95F0",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 1000000L
            }
            effects = listOf(fx1)
        }
        clips.add(clipInfo1)
        // 第二段 (1s ~ 6s)
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            startTime = 1000000L
            inPoint = 0L
            position = 5000000L
            outPoint = 5000000L
        }
        clips.add(clipInfo2)
        timelineData.clips = clips
        val musicInfo = MusicInfo().apply {
            filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/makeIt_move_bgm.mp3")
            inPoint = 0L
            trimIn = 0L
            trimOut = 6000000L
        }
        timelineData.musics = listOf(musicInfo)
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /**
     * Builds clips of 2 s and 4 s, each with its own effect, one installed transition between
     * them, and a music trim of 6 s.
     */
    fun createPixarizeMeTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clips = mutableListOf<ClipInfo>()
        // 第一段 (0 ~ 2s) + 特效1 (0 ~ 1s)
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 2000000L
            outPoint = 2000000L
            val fx1 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "F4E46BD9-D706-4255-866E-0178745ECAAC",
                    0
                )
                intensity = 1.0f
                inPoint = 0L
                outPoint = 1000000L
            }
            effects = listOf(fx1)
        }
        clips.add(clipInfo1)
        // 第二段 (2s ~ 6s) + 特效2 (2s ~ 4s)
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            startTime = 2000000L
            inPoint = 0L
            position = 4000000L
            outPoint = 4000000L
            val fx2 = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "7CD92FBA-C5AF-4A6D-BE8B-1751B76FEF89",
                    0
                )
                intensity = 1.0f
                // These values sit inside the second clip's 4000000 length, so this effect
                // occupies its second half.
                inPoint = 2000000L
                outPoint = 4000000L
            }
            effects = listOf(fx2)
        }
        clips.add(clipInfo2)
        timelineData.clips = clips
        val transitions = mutableListOf<TransitionInfo>()
        // 转场-1 (2s)
        val transitionInfo1 = TransitionInfo().apply {
            type = TransitionInfo.TYPE_PACKAGE
            name = installEffectPackage(
                "E201E4EA-E665-4F2A-ABED-0035BA209D6A",
                1
            )
        }
        transitions.add(transitionInfo1)
        timelineData.transitions = transitions
        val musicInfo = MusicInfo().apply {
            filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/pixarize_me_bgm.mp3")
            inPoint = 0L
            trimIn = 0L
            // 6000000 equals 2000000 + 4000000.
            trimOut = 6000000L
        }
        timelineData.musics = listOf(musicInfo)
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /**
     * Builds clips of 1 s and 4 s, with an effect over the last 300000 of the first clip (700000
     * to 1000000). The music is trimmed to the 5 s total, and the transition uses the same package
     * as createPixarizeMeTimeline.
     */
    fun createPolaroidTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val dataPath = url?.takeUnless { it.isBlank() } ?: AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        val clips = mutableListOf<ClipInfo>()
        val clipInfo1 = ClipInfo().apply {
            path = dataPath
            startTime = 0L
            inPoint = 0L
            position = 1000000L
            outPoint = 1000000L
            val fx = VideoClipFxInfo().apply {
                fxId = installEffectPackage(
                    "D1FF4E28-31D4-4DD3-A099-13EB9CC8EDBE",
                    0
                )
                intensity = 1.0f
                inPoint = 700000L
                outPoint = 1000000L
            }
            effects = listOf(fx)
        }
        clips.add(clipInfo1)
        val clipInfo2 = ClipInfo().apply {
            path = dataPath
            startTime = 1000000L
            inPoint = 0L
            position = 4000000L
            outPoint = 4000000L
        }
        clips.add(clipInfo2)
        timelineData.clips = clips
        val musicInfo = MusicInfo().apply {
            filePath = AssetsUtils.getAssetPath("time_line/aiVideoMusic/PolaroidCartoonPhotoBgm.mp3")
            inPoint = 0L
            trimIn = 0L
            trimOut = 5000000L
        }
        timelineData.musics = listOf(musicInfo)
        // Transitions are set after the music here; nothing in this method reads these fields
        // before it returns, so the order of assignment has no effect.
        timelineData.transitions = mutableListOf(
            TransitionInfo().apply {
                type = TransitionInfo.TYPE_PACKAGE
                name = installEffectPackage(
                    "E201E4EA-E665-4F2A-ABED-0035BA209D6A",
                    1
                )
            }
        )
        applyVideoResolution(timelineData, dataPath!!)
        return timelineData
    }

    /**
     * 构建卡点模板的 TimelineData
     * 根据音频节拍生成对应数量的视频片段
     *
     * @param templateName 模板名称
     */
    fun createStuckPointTimeline(templateName: String?): TimelineData {
        // Clip boundaries come from the beat list chosen by templateName, not from any user
        // media. Every clip uses the default image.
        val timelineData = TimelineData()
        // Declared without values. Each branch of the when below must assign musicPath, timePoints
        // and transitions exactly once, and the compiler checks this before they are used.
        val musicPath: String?
        val timePoints: List<Long>
        val transitions: MutableList<TransitionInfo>
        // templateName picks a music file, a beat list and a transition list together. Any name
        // other than the two literals, null included, takes the else branch.
        when {
            templateName == "Sunny Vibes" -> {
                musicPath = AssetsUtils.getAssetPath("time_line/stuckPointMusic/Tu_Hai_cut.mp3")
                timePoints = AudioBeats.beatPositionsLong
                // 设置多个转场效果，对应不同的片段数
                transitions = mutableListOf<TransitionInfo>()
                // The installer runs once per repetition, so this loop asks for the same package
                // four times. It adds four separate TransitionInfo objects, each with a 500000
                // duration.
                repeat(4) {
                    transitions.add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "6B0B054D-0438-4B6B-8137-697ACBEF0944",
                                1
                            )

                            duration = 500000 //0.5s
                        }
                    )
                }

                // Entries built without a duration keep the TransitionInfo default. In total this
                // branch holds 11 transitions, added in groups of 4, 1, 2, 1, 1 and 2.
                transitions.add(
                    TransitionInfo().apply {
                        type = TransitionInfo.TYPE_PACKAGE
                        name = installEffectPackage(
                            "FFB58D0A-CA04-41AC-91C2-E07F7FF8857D",
                            1
                        )
                    }
                )
                repeat(2) {
                    transitions.add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "FFB58D0A-CA04-41AC-91C2-E07F7FF8857D",
                                1
                            )
                            duration = 500000 //0.5s
                        }
                    )
                }
                transitions.add(
                    TransitionInfo().apply {
                        type = TransitionInfo.TYPE_PACKAGE
                        name = installEffectPackage(
                            "FFB58D0A-CA04-41AC-91C2-E07F7FF8857D",
                            1
                        )
                    }
                )
                transitions.add(
                    TransitionInfo().apply {
                        type = TransitionInfo.TYPE_PACKAGE
                        name = installEffectPackage(
                            "A4946E79-C658-4F11-92CB-82B5AEE3E6A6",
                            1
                        )
                    }
                )
                repeat(2) {
                    transitions.add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "A4946E79-C658-4F11-92CB-82B5AEE3E6A6",
                                1
                            )
                            duration = 500000 //0.5s
                        }
                    )
                }
                // The transition list is stored here. How many clips are built depends only on the
                // beat list, not on this list's length.
                timelineData.transitions = transitions
            }

            templateName == "Velvet Burn" -> {
                musicPath = AssetsUtils.getAssetPath("time_line/stuckPointMusic/The_Humma_cut3.mp3")
                timePoints = AudioBeats.beatPositionsMedium
                // Builds seven transitions in a fixed order, none with an explicit duration. One
                // package id is used three times and each use installs it again.
                transitions = mutableListOf<TransitionInfo>().apply {
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "FD25B815-1D73-42A3-A4E7-E306DE8B77F1",
                                1
                            )
                        }
                    )
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "2EA08FB1-8D30-46EC-B966-3E905572FDCF",
                                1
                            )
                        }
                    )
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "D7099F0D-FA3F-41EE-9E7B-8048D6F4BC06",
                                1
                            )
                        }
                    )
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "D7099F0D-FA3F-41EE-9E7B-8048D6F4BC06",
                                1
                            )
                        })
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "A4946E79-C658-4F11-92CB-82B5AEE3E6A6",
                                1
                            )
                        })
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "D7099F0D-FA3F-41EE-9E7B-8048D6F4BC06",
                                1
                            )
                        })
                    add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "E201E4EA-E665-4F2A-ABED-0035BA209D6A",
                                1
                            )
                        })
                }
                timelineData.transitions = transitions
            }

            else -> {
                musicPath = AssetsUtils.getAssetPath("time_line/stuckPointMusic/MITRAZ_cut.mp3")
                // Covers every name that did not match above.
                timePoints = AudioBeats.beatPositionsShort
                // 设置多个转场效果，对应不同的片段数
                transitions = mutableListOf()
                // repeat(1) adds a single entry. The else list ends up with five transitions, one
                // then two then two, all with a 500000 duration.
                repeat(1) {
                    transitions.add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "8F5FC662-289F-4814-93F4-0E9E72697251",
                                1
                            )
                            duration = 500000 //0.5s
                        }
                    )
                }

                repeat(2) {
                    transitions.add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "A4946E79-C658-4F11-92CB-82B5AEE3E6A6",
                                1
                            )
                            duration = 500000 //0.5s
                        }
                    )
                }
                repeat(2) {
                    transitions.add(
                        TransitionInfo().apply {
                            type = TransitionInfo.TYPE_PACKAGE
                            name = installEffectPackage(
                                "B5463B50-3EAB-488B-B091-268D671E1C56",
                                1
                            )
                            duration = 500000 //0.5s
                        }
                    )
                }
                timelineData.transitions = transitions
            }
        }

        // The chosen music file is probed once. Its duration becomes both the trim end and the
        // duration of the single music entry, so the music plays whole.
        val audioFileInfo = NvsStreamingContext.getInstance()
            .getAVFileInfo(musicPath)

        // 根据timePoints，一段一段进行截取，添加到videotrack中
        val dataPath = AssetsUtils.getAssetPath("time_line/DefaultImage.png")
        // Installed as type 0, a video fx. Its id is attached to the first clip only.
        val fxPackageId = installEffectPackage(
            "F4E46BD9-D706-4255-866E-0178745ECAAC",
            0
        )
        val clipInfos = mutableListOf<ClipInfo>()
        // 上一个片段的结束时间，第一个节拍点不参与计算
        var lastPoint = 0L
        // The clip count is one less than the size of timePoints. timePoints[0] is never used as a
        // boundary: lastPoint starts at 0, so the first clip runs from 0 to timePoints[1].
        // Example: points [100000, 500000, 1200000] give clips (start 0, length 500000) and (start
        // 500000, length 700000). An empty or one-element list yields no clips.
        timePoints.forEachIndexed { index, point ->
            if (index > 0) {
                val clipInfo = ClipInfo().apply {
                    // Only the clip built at index 1, the first clip, gets the effect installed
                    // above, lasting 0 to 1000000.
                    if (index == 1) {
                        VideoClipFxInfo().apply {
                            fxId = fxPackageId
                            intensity = 1.0f
                            inPoint = 0L
                            outPoint = 1000000L
                        }.also {
                            effects = listOf(it)
                        }
                    }
                    path = dataPath
                    startTime = lastPoint
                    inPoint = 0L
                    // outPoint and position both take the gap between two beats. Moving lastPoint
                    // forward after each clip keeps the clips back-to-back, each starting where
                    // the previous one ended.
                    val clipDuration = point - lastPoint
                    outPoint = clipDuration
                    position = clipDuration
                    speedRatio = 0f
                }
                clipInfos.add(clipInfo)
                lastPoint = point
            }
        }
        timelineData.clips = clipInfos
        val musicInfo = MusicInfo().apply {
            filePath = musicPath
            inPoint = 0L
            trimIn = 0L
            trimOut = audioFileInfo.duration
            duration = audioFileInfo.duration
        }
        timelineData.musics = listOf(musicInfo)
        // Fixed at 720 x 1280 rather than set through applyVideoResolution, and mode is not
        // assigned in this builder.
        timelineData.videoResolution = NvsVideoResolution().apply {
            imageWidth = 720
            imageHeight = 1280
        }
        return timelineData
    }

    /**
     * No blank-url fallback: url goes straight to the SDK probe. The clip spans the file's full
     * probed duration (0 when the probe cannot read it), and no resolution or music is set.
     */
    fun createSingleClipTimeline(url: String?): TimelineData {
        val timelineData = TimelineData()
        val nvsStreamingContext = NvsStreamingContext.getInstance()
        // Returns whatever the SDK probe yields for url. The safe calls below turn a null result
        // into zero-length fields.
        val videoFileInfo = nvsStreamingContext.getAVFileInfo(url)
        timelineData.clips = mutableListOf(
            ClipInfo().apply {
                path = url
                startTime = 0L
                inPoint = 0L
                // position and outPoint both take the probed duration, so the one clip covers the
                // whole file from its start.
                position = videoFileInfo?.duration ?: 0L
                outPoint = videoFileInfo?.duration ?: 0L
            }
        )
        return timelineData
    }

    /**
     * 根据模板的分组类型与具体素材路径生成时间线数据。
     *
     * @param groupType 模板所属分组，决定走哪种构建逻辑
     * @param categoryValue 分组内的模板类型
     * @param templateName 模板本身的名字（主要用于卡点场景）
     * @param filePath 占位素材地址，可能是图片或视频
     * @return 构建完成的 [TimelineData]
     */
    fun createTemplateTimeline(
        groupType: Int,
        categoryValue: Int,
        templateName: String,
        filePath: String
    ): TimelineData {
        // groupType -1 plays filePath as a single clip. Group 1 picks a fixed template by
        // categoryValue. Group 2 ignores filePath and categoryValue and builds from templateName
        // alone. Any other value throws IllegalArgumentException.
        val timelineData = when (groupType) {
            -1 -> createSingleClipTimeline(filePath)
            // Order matters here. 28 is matched before the range check, so it never reaches
            // createBgmTimeline. Other values from 9 to 29 go to the BGM builder with their own
            // category. Values such as 0, 4 or 30 go to it with 0, which has no music entry, so
            // they get the two BGM clips with no music.
            1 -> when (categoryValue) {
                1 -> createSwapFaceTimeline(filePath)
                2 -> createScenarioTimeline(filePath)
                3 -> createGirlFriendTimeline(filePath)
                5 -> createLensFlareTimeline(filePath)
                6 -> createMakeItMoveTimeline(filePath)
                7 -> createDoubleKissTimeline(filePath)
                8 -> createPixarizeMeTimeline(filePath)
                28 -> createPolaroidTimeline(filePath)
                in 9..29 -> createBgmTimeline(categoryValue, filePath)
                else -> createBgmTimeline(0, filePath)
            }
            2 -> createStuckPointTimeline(templateName)
            else -> throw IllegalArgumentException("不支持的Group类型")
        }
        return timelineData
    }

    /**
     * Passes filePath to the SDK singleton and returns its result directly, with no fallback or
     * null handling here.
     */
    fun probeFileInfo(filePath: String): NvsAVFileInfo {
        val sdkContext = NvsStreamingContext.getInstance()
        return sdkContext.getAVFileInfo(filePath)
    }

    /** 安装 assets 中的特效包，返回包 id；不支持的类型返回空串。 */
    fun installEffectPackage(uuid: String, type: Int): String {
        // Each branch of the when assigns all three of these vals, which the compiler requires
        // before they are read.
        val supported: Boolean
        val folderName: String
        val suffix: String
        // type picks the asset folder and file suffix: 0 gives videoFx and .videofx, 1 gives
        // videoTransition and .videotransition. Any other value skips installation.
        when (type) {
            0 -> {
                supported = true
                folderName = "videoFx"
                suffix = "videofx"
            }
            1 -> {
                supported = true
                folderName = "videoTransition"
                suffix = "videotransition"
            }
            else -> {
                supported = false
                folderName = ""
                suffix = ""
            }
        }
        val packageId: String
        if (supported) {
            // Example: uuid X with type 0 reads the package time_line/videoFx/X/X.videofx and its
            // license time_line/videoFx/X/X.lic.
            val basePath = "time_line/$folderName/$uuid/$uuid"
            val licPath = AssetsUtils.getAssetPath("$basePath.lic")
            // The same type value that chose the folder is passed to the installer, so the package
            // kind always matches the folder it was read from.
            packageId = PackageManagerUtil.installAssetPackage(
                AssetsUtils.getAssetPath("$basePath.$suffix"),
                licPath,
                type//package type， 1 表示转场, 0 表示视频特效
            )
        } else {
            // An unsupported type returns without touching AssetsUtils or the installer.
            packageId = ""
        }
        return packageId
    }

    /**
     * 根据素材源的分辨率设置工程分辨率，
     * 获取不到时使用默认分辨率。
     *
     * @param data 需要携带分辨率信息的时间线数据
     * @param filePath 素材地址，用于探测原始分辨率
     */
    fun applyVideoResolution(data: TimelineData, filePath: String) {
        // The resolution comes from probing filePath. A null result falls back to
        // Util.getResolution(0).
        data.videoResolution = TimelineUtil.createNvsVideoResolutionCommon(filePath) ?: Util.getResolution(0)
        // Each builder that calls this ends with mode 0. createStuckPointTimeline and
        // createSingleClipTimeline never call it, so their mode stays at the TimelineData default.
        data.mode = 0
    }

}
