/*
 * Chooses encoder output MediaFormats from the codecs that MediaCodecList reports. The main path
 * is findSuitableFormat. filterEncodersByType keeps the encoders for a MIME type.
 * isResolutionAndBitrateSupported tests each one against the exact source values. A fallback
 * clamps size and bitrate with scaleByRatio and the codec's upper limits. configureFormat writes
 * bitrate, frame rate and MIME into the result. findClosestFormat picks, by height, from a list of
 * formats. Every function is a stateless companion function.
 */
package com.simple.media

import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaFormat
import android.util.Size
import kotlin.math.abs

class VideoUtils {
    companion object {
        /**
         * Walks every codec and adds each encoder that lists a type starting with "video/". The
         * break stops at the first match, so each codec is added at most once.
         */
        fun findVideoEncoders(
            codecType: Int,
            outputResolution: Size
        ): MediaFormat? {
            val encoders: MutableList<MediaCodecInfo> =
                ArrayList()
            val list =
                MediaCodecList(MediaCodecList.ALL_CODECS)
            val infoList: Array<MediaCodecInfo> = list.codecInfos
            for (info in infoList) {
                if (info.isEncoder) {
                    val types: Array<String> = info.supportedTypes
                    for (type in types) {
                        if (type.startsWith("video/")) {
                            encoders.add(info)
                            break
                        }
                        StringBuilder().append("codec_type: ").append(type)
                    }
                }
            }

            return null;
        }


        /**
         * Computes needScale * targetSize / originalSize in float and truncates toward zero. For
         * 1000, 1920, 1080 that is 562.5, giving 562. An originalSize of 0 gives Infinity or NaN,
         * which toInt turns into Int.MAX_VALUE or 0.
         */
        fun scaleByRatio(
            needScale: Int,
            originalSize: Int,
            targetSize: Int
        ): Int {
            val newSize: Float = needScale.toFloat() * targetSize / originalSize
            return newSize.toInt()
        }

        /**
         * Matches the MIME type ignoring case and keeps codec-list order. The break adds each
         * codec once even if it lists the type twice. A null codecType matches nothing and gives
         * an empty list.
         */
        fun filterEncodersByType(infoList: Array<MediaCodecInfo>, codecType: String?): List<MediaCodecInfo> {
            val list = ArrayList<MediaCodecInfo>()
            for (info in infoList) {
                if (!info.isEncoder) {
                    continue
                }
                for (type in info.supportedTypes) {
                    if (type.equals(codecType, ignoreCase = true)) {
                        list.add(info)
                        break
                    }
                }
            }
            return list
        }

        /**
         * 判断 MediaCodecInfo 是否支持 指定的高度 宽度 以及码率
         */
        fun isResolutionAndBitrateSupported(
            codecInfo: MediaCodecInfo,
            mime: String, frameRate: Float, sourceVideoWidth: Int, sourceVideoHeight: Int, sourceVideoBitrate: Int
        ): Boolean {
            // A null capabilities object skips the let block and ends in false at the bottom.
            val codecCapabilities = codecInfo.getCapabilitiesForType(mime)
            codecCapabilities?.let {
                if(it.videoCapabilities == null) {
                    return false;
                }
                // The width is checked first because getSupportedHeightsFor requires a supported
                // width, and the height is then checked against that width's height range.
                if(! it.videoCapabilities.supportedWidths.contains(sourceVideoWidth)) {
                    return false;
                }
                if(! it.videoCapabilities.getSupportedHeightsFor(sourceVideoWidth).contains(sourceVideoHeight)) {
                    return false;
                }
                // android.util.Range.contains is inclusive, so a bitrate equal to the upper bound
                // passes.
                if(! it.videoCapabilities.bitrateRange.contains(sourceVideoBitrate)) {
                    return false;
                }
                StringBuilder().append("isResolutionAndBitrateSupported: ")
                    .append(mime).append(" ")
                    .append(sourceVideoWidth)
                    .append(" ")
                    .append(sourceVideoHeight)
                    .append(" ")
                    .append(it.videoCapabilities.getSupportedHeightsFor(sourceVideoWidth))
                    .append(" ")
                    .append(it.videoCapabilities.supportedWidths)
                    .append(" ")
                    .append(it.videoCapabilities.supportedHeights)
                // The final answer is whether the frame rate lies in the rate range for this exact
                // width and height. The value is widened to Double to match that range's type.
                return it.videoCapabilities.getSupportedFrameRatesFor(sourceVideoWidth, sourceVideoHeight)
                    .contains(frameRate.toDouble());
            }
            return false;
        }

        /**
         * 寻找最近的接近 从列表中 寻找 最接近 高度的一项
         */
        fun findClosestFormat(array: List<MediaFormat>, size: Size): MediaFormat {
            // Throws on an empty list. Keeps the lowest distance between size.height and the
            // entry's height. For 720 with entries 480 and 1080, the distances are 240 and 360,
            // so 480 is picked. Ties keep the earlier entry.
            var closestFormat = array[0]
            var minDifference = abs(size.height - closestFormat.getInteger(MediaFormat.KEY_HEIGHT));
            // For a one-element list this range is empty and array[0] is returned.
            for (index in 1..array.lastIndex) {
                val difference = abs(size.height - array[index].getInteger(MediaFormat.KEY_HEIGHT));
                if (difference < minDifference) {
                    minDifference = difference;
                    closestFormat = array[index];
                }
            }
            return closestFormat
        }

        /**
         * Makes two passes over the encoders for mime. The first returns the source size for the
         * first encoder whose ranges accept it unchanged. The second takes the first encoder with
         * video capabilities and clamps size and bitrate to its maximums. Returns null when
         * neither pass finds one.
         */
        fun findSuitableFormat(
            mime: String,
            frameRate: Float,
            sourceVideoWidth: Int,
            sourceVideoHeight: Int,
            sourceVideoBitrate: Int
        ): MediaFormat? {
            val list =
                MediaCodecList(MediaCodecList.ALL_CODECS);
            val infoList: Array<MediaCodecInfo> = list.codecInfos
            val suitableEncoders = filterEncodersByType(infoList, mime)
            // 尝试找到支持当前分辨率和码率的编码器
            for (encoderInfo in suitableEncoders) {
                if (isResolutionAndBitrateSupported(encoderInfo, mime, frameRate, sourceVideoWidth, sourceVideoHeight, sourceVideoBitrate)) {
                    StringBuilder().append("Found suitable encoder: ")
                        .append(encoderInfo.name)
                        .append(" ").append(frameRate)
                        .append(" ").append(sourceVideoBitrate)
                    val format = MediaFormat.createVideoFormat(mime, sourceVideoWidth, sourceVideoHeight)
                    configureFormat(format, mime, frameRate, sourceVideoBitrate)
                    return format
                }
            }
            // Fallback pass. It has no acceptance test beyond having video capabilities and
            // producing positive clamped values.
            for (encoderInfo in suitableEncoders) {
                val capabilitiesForType = encoderInfo.getCapabilitiesForType(mime)
                val videoCapabilities = capabilitiesForType?.videoCapabilities ?: continue
                val maxSupportedWidth = videoCapabilities.supportedWidths.getUpper()
                // The height ceiling is the largest height allowed at the maximum width, not the
                // codec's overall maximum height.
                val maxSupportedHeight = videoCapabilities.getSupportedHeightsFor(maxSupportedWidth).getUpper()
                val maxSupportedBitrate = videoCapabilities.bitrateRange.upper
                val adjustedWidth = minOf(sourceVideoWidth, maxSupportedWidth)
                StringBuilder().append("adjustedWidth: ").append(sourceVideoWidth).append(" ")
                    .append(maxSupportedWidth).append(" ").append(adjustedWidth)
                // adjustedWidth holds the clamped width and adjustedHeight the height, scaled to
                // keep the aspect ratio, down to the codec's height alignment. For a 1920x1080
                // source and a max supported width of 720, that is 720, then 720*1080/1920 = 405
                // (404 with an alignment of 2), capped at the max height. createVideoFormat then
                // gets 720 by 405 (or 404).
                val heightAlignment = videoCapabilities.heightAlignment
                val adjustedHeight = minOf(scaleByRatio(adjustedWidth, sourceVideoWidth, sourceVideoHeight) / heightAlignment * heightAlignment, maxSupportedHeight)
                // For example, a 20000000 source bitrate with an upper limit of 10000000 becomes
                // 10000000.
                val adjustedBitrate = minOf(sourceVideoBitrate, maxSupportedBitrate)
                // A scaled height smaller than the alignment rounds down to 0. For example, 1 with
                // an alignment of 2 becomes 0, and so does a non-positive source bitrate. Either
                // moves the loop on to the next encoder.
                if (adjustedWidth > 0 && adjustedHeight > 0 && adjustedBitrate > 0) {
                    StringBuilder().append("Adjusted resolution and bitrate for encoder: ").append(encoderInfo.name).append(" ")
                        .append(adjustedWidth)
                        .append(" ")
                        .append(adjustedHeight)
                        .append(" ")
                        .append(
                            videoCapabilities.getSupportedHeightsFor(maxSupportedWidth)
                        )
                        .append(" ").append(videoCapabilities.supportedWidths).append(" ")
                        .append(videoCapabilities.supportedHeights)
                    // If the requested rate is outside the range for the adjusted size, the
                    // range's upper end is used. For example, 120 requested with a range up to 60
                    // gives 60.
                    val supportedFrameRates = videoCapabilities.getSupportedFrameRatesFor(adjustedWidth, adjustedHeight)
                    val format = MediaFormat.createVideoFormat(mime, adjustedWidth, adjustedHeight)
                    configureFormat(format, mime, if (supportedFrameRates.contains(frameRate.toDouble())) frameRate else supportedFrameRates.upper.toFloat(), adjustedBitrate)
                    return format
                }
            }
            StringBuilder().append("No suitable encoder found for the given video properties: ").append(mime).append(" ")
                .append(frameRate)
                .append(" ")
                .append(sourceVideoBitrate)
                .append(" ")
                .append(sourceVideoWidth)
                .append(" x ")
                .append(sourceVideoHeight)
            return null
        }

        /**
         * 设置格式
         */
        fun configureFormat(
            format: MediaFormat,
            mime: String,
            frameRate: Float,
            bitrate: Int
        ) {
            // The frame rate is truncated by toInt, so 29.97 is stored as 29.
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate)
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate.toInt())
            format.setString(MediaFormat.KEY_MIME, mime)
        }
    }
}
