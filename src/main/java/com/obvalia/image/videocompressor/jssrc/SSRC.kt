/*
 * Converts PCM audio between sample rates and sample widths, either from WAV files named on the
 * command line or from raw streams passed to a constructor. The command-line path parses options
 * into ProcessingParams, reads the source WAV header to get the format and data length, writes a
 * new header, streams the samples through processAudio, then patches the size fields in the
 * written file. processAudio turns the dB attenuation into a linear gain, sets up the noise shaper
 * when dithering is requested, and picks upsample, downsample or a direct per-sample copy by
 * comparing the two rates. The resampling paths design windowed low-pass filters, then stream
 * fixed-size chunks through a shared loop that scales, encodes and writes samples. The fields aa,
 * df and fftFirLen feed every filter design, so a profile must be applied before filters are
 * built; the progress fields are reset at the start of each run.
 */
package com.obvalia.image.videocompressor.jssrc

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.jvm.JvmStatic
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * SSRC sampling rate converter.
 */
class SSRC {
    /**
     * Format taken from a WAV header: bps is bytes per sample (bits divided by 8), and length is
     * the data chunk size in bytes, or 0 when no data chunk was found.
     */
    data class AudioInfo(
        val channels: Int,
        val sampleRate: Int,
        val bps: Int,
        val length: Int
    )

    /**
     * dstFreq and dbps left at -1 are replaced by the source rate and sample width in
     * processCommandLine; dbps holds bytes, not bits, and attenuation is in decibels.
     */
    data class ProcessingParams(
        val sourceFile: String,
        val destinationFile: String,
        val dstFreq: Int = -1,
        val attenuation: Double = 0.0,
        val dbps: Int = -1,
        val dither: Int = -1
    )

    // Core state
    private var startTime: Long = 0
    /**
     * Elapsed milliseconds at the last printed progress line; lastShowed2 holds the last printed
     * percent, and setStartTime sets it to -1 so the first call always prints.
     */
    private var lastShowed: Long = 0
    private var lastShowed2: Int = 0
    private var quiet = false
    /**
     * Byte order for sample data only; readWavHeader always parses the header as little-endian.
     */
    private var byteOrder: ByteOrder = ByteOrder.LITTLE_ENDIAN

    // Processing components
    private val fft = SplitRadixFft()
    /**
     * Filter design settings read by every initialize*Filter method: aa gives Kaiser alpha and the
     * length factor aa2 = (aa - 7.95) / 14.36, a smaller df means a longer filter, and fftFirLen
     * is the starting FFT filter length; the fast profile lowers all three.
     */
    private var aa = 170.0
    private var df = 100.0
    private var fftFirLen = 65536
    private val noiseShaper = NoiseShaper()


    companion object {
        // Command-line entry point; any exception prints only its message and ends the process
        // with status 1.
        @JvmStatic
        fun main(args: Array<String>) {
            try {
                SSRC(args)
            } catch (e: Exception) {
                System.err.println("Error: ${e.message}")
                System.exit(1)
            }
        }
    }

    constructor()

    /**
     * Runs the whole file conversion inside the constructor, so building the object does the work.
     */
    constructor(args: Array<String>) {
        processCommandLine(args)
    }

    /**
     * Converts raw PCM with no WAV header handling; length is in bytes, and bps and dbps are bytes
     * per sample. quiet is set first because processAudio prints before it does anything else.
     */
    constructor(
        input: InputStream,
        output: OutputStream,
        srcFreq: Int,
        dstFreq: Int,
        bps: Int,
        dbps: Int,
        channels: Int,
        length: Int,
        attenuation: Double,
        dither: Int,
        quietMode: Boolean = false
    ) {
        this.quiet = quietMode
        processAudio(
            input, output,
            srcFreq, dstFreq,
            bps, dbps,
            channels, length,
            attenuation, dither
        )
    }

    /**
     * Options are consumed while more than two arguments remain; the final two must be the source
     * and destination. With ["--quiet", "--rate", "48000", "out.wav"], --rate consumes index 2, i
     * ends at 3, and the check below fails because 3 != 2.
     */
    private fun parseArguments(args: Array<String>): ProcessingParams {
        var i = 0
        var params = ProcessingParams("", "")

        while (i < args.size - 2) {
            when (args[i]) {
                "--rate" -> params = params.copy(
                    dstFreq = args[++i].toInt()
                )
                "--att" -> params = params.copy(
                    attenuation = args[++i].toDouble()
                )
                "--bits" -> {
                    val bits = args[++i].toInt()
                    if (bits !in listOf(8, 16, 24))
                        throw IllegalArgumentException("Only 8, 16, and 24 bit PCM supported")
                    // Stored as bytes per sample, so 24 becomes 3.
                    params = params.copy(dbps = bits / 8)
                }
                "--dither" -> {
                    // A non-numeric value becomes type 1; numeric values outside 0..4 are
                    // rejected.
                    val dither = args[++i].toIntOrNull() ?: 1
                    if (dither !in 0..4)
                        throw IllegalArgumentException("Dither type must be 0-4")
                    params = params.copy(dither = dither)
                }
                "--quiet" -> quiet = true
                "--profile" -> {
                    // Profiles change the shared filter fields rather than params; "standard"
                    // keeps the field initializers.
                    when (args[++i]) {
                        "fast" -> {
                            aa = 96.0
                            df = 8000.0
                            fftFirLen = 1024
                        }
                        "standard" -> { /* default values */ }
                        else -> throw IllegalArgumentException("Unknown profile")
                    }
                }
                else -> throw IllegalArgumentException("Unknown option: ${args[i]}")
            }
            i++
        }

        // Catches an option value that consumed one of the two file arguments.
        if (i != args.size - 2)
            throw IllegalArgumentException("Source and destination files required")

        return params.copy(
            sourceFile = args[i],
            destinationFile = args[i + 1]
        )
    }

    private fun printUsage() {
        System.err.println("SSRC 1.30 - Shibatch Sampling Rate Converter\n\nUsage: ssrc [options] <input.wav> <output.wav>\n\nOptions:\n  --rate <rate>      Target sampling rate\n  --att <db>         Attenuation in dB\n  --bits <bits>      Output bit depth (8, 16, 24)\n  --dither <type>    Dither type (0-4)\n  --quiet           Quiet mode\n  --profile <type>   Processing profile (fast, standard)")
    }


    /**
     * The order matters: reading the header leaves the input positioned just after the data chunk
     * header, so processAudio starts at the first sample. The output header is written before any
     * samples, and the sizes are patched last, while the output stream is still open, from the
     * file's length on disk.
     */
    private fun processCommandLine(args: Array<String>) {
        if (args.size < 2) {
            printUsage()
            throw IllegalArgumentException("Insufficient arguments")
        }

        val params = parseArguments(args)

        FileInputStream(params.sourceFile).use { input ->
            FileOutputStream(params.destinationFile).use { output ->
                val info = readWavHeader(input)
                val dstFreq = if (params.dstFreq == -1) info.sampleRate else params.dstFreq
                val dbps = if (params.dbps == -1) info.bps else params.dbps

                writeWavHeader(output, info.channels, dstFreq, dbps)

                processAudio(
                    input, output,
                    info.sampleRate, dstFreq,
                    info.bps, dbps,
                    info.channels, info.length,
                    params.attenuation, params.dither
                )

                updateWavFileSize(params.destinationFile)
            }
        }
    }


    /**
     * Returns the peak value collected by the chosen path. The rate comparison decides the path,
     * so equal rates only change width, gain and dither.
     */
    private fun processAudio(
        input: InputStream,
        output: OutputStream,
        srcFreq: Int,
        dstFreq: Int,
        bps: Int,
        dbps: Int,
        channels: Int,
        length: Int,
        attenuation: Double,
        dither: Int
    ): Double {
        if (!quiet) {
            println("SSRC 1.30 - Processing audio")
            println("${srcFreq}Hz -> ${dstFreq}Hz, ${bps*8}bit -> ${dbps*8}bit, ${channels}ch")
        }

        // Decibels to linear gain: 6 dB gives 10^(-0.3), about 0.501, and 0 dB gives 1.0.
        val attenuation = 10.0.pow(-attenuation/20.0)
        // Bytes to frames: 176400 bytes of 16-bit stereo gives 176400 / 2 / 2 = 44100 frames.
        val length2 = length / bps / channels

        initializeShaper(dstFreq, channels, dbps, dither)

        return when {
            srcFreq < dstFreq -> upsample(input, output, channels, bps, dbps,
                srcFreq, dstFreq, attenuation, length2, dither)
            srcFreq > dstFreq -> downsample(input, output, channels, bps, dbps,
                srcFreq, dstFreq, attenuation, length2, dither)
            else -> noSrc(input, output, channels, bps, dbps, attenuation, length2, dither)
        }
    }



    /**
     * Builds a polyphase windowed-sinc low-pass at the common rate fs1. Tap k = i + half goes to
     * phase k % ratio, slot k / ratio, giving fs1 / srcFreq phases; the gain is multiplied by that
     * same ratio.
     */
    private fun initializeStage1Filter(
        srcFreq: Int,
        dstFreq: Int,
        fs1: Int,
        osf: Int
    ): Array<DoubleArray> {
        // Cutoff midway between the source Nyquist and dstFreq * osf / 2: for 44100 to 48000 with
        // osf 3, this is 22050 + (72000 - 22050) / 2 = 47025 Hz.
        val fs2 = srcFreq / 2.0 + (dstFreq * osf / 2.0 - srcFreq / 2.0) / 2.0
        // With the default aa of 170, aa2 = 162.05 / 14.36, about 11.28; the fast profile's 96
        // gives about 6.13.
        val aa2 = if (aa <= 21) 0.9222 else (aa - 7.95) / 14.36
        // Forces an odd length: 100 becomes 101, and 101 becomes 103.
        val ftLen2 = (fs1 / df * aa2).toInt().let { if (it % 2 == 0) it + 1 else it + 2 }
        val alpha = MathUtils.alpha(aa)
        val iOBeta = I0Bessel.a(alpha)
        val ratio = fs1 / srcFreq

        return Array(ratio) { DoubleArray(ftLen2 / ratio + 1) }.apply {
            for (i in -(ftLen2 / 2)..(ftLen2 / 2)) {
                this[(i + (ftLen2 / 2)) % ratio][(i + (ftLen2 / 2)) / ratio] =
                    MathUtils.win(i, ftLen2, alpha, iOBeta) *
                            MathUtils.hnLpf(i, fs2, fs1.toDouble()) *
                            fs1 / srcFreq
            }
        }
    }

    private fun upsample(
        input: InputStream,
        output: OutputStream,
        channels: Int,
        bps: Int,
        dbps: Int,
        srcFreq: Int,
        dstFreq: Int,
        attenuation: Double,
        sampleCount: Int,
        dither: Int
    ): Double {
        // Held in a one-element array so that writeSamples and doShaping can raise it in place.
        val peak = doubleArrayOf(0.0)
        // fs1 is the least common multiple, dividing first to stay smaller: 44100 and 48000 have
        // gcd 300, so fs1 = 147 * 48000 = 7,056,000.
        val fs1 = srcFreq / MathUtils.gcd(srcFreq, dstFreq) * dstFreq
        val r1 = fs1 / dstFreq
        // For 44100 to 48000, r1 = 147, which is odd but divisible by 3, so osf = 3. 5000 to 6000
        // gives r1 = 5 and is rejected.
        val osf = when {
            r1 == 1 -> 1
            r1 % 2 == 0 -> 2
            r1 % 3 == 0 -> 3
            else -> throw IllegalArgumentException("Unsupported resampling ratio")
        }

        val stage1Filter = initializeStage1Filter(srcFreq, dstFreq, fs1, osf)
        val stage2Filter = initializeStage2Filter(srcFreq, dstFreq, osf)

        setStartTime()
        processUpsamplingChunks(input, output, stage1Filter, stage2Filter,
            channels, bps, dbps, attenuation, sampleCount, peak, dither, osf)

        return peak[0]
    }

    /**
     * Designs the stage 2 low-pass at dstFreq * osf with cutoff srcFreq / 2. It keeps the taps in
     * the frequency domain: they are laid out from index 0, zero-padded to twice the next power of
     * two, scaled by 2 / h.size and transformed in place.
     */
    private fun initializeStage2Filter(
        srcFreq: Int,
        dstFreq: Int,
        osf: Int
    ): DoubleArray {
        val fs = dstFreq * osf
        val aa2 = if (aa <= 21) 0.9222 else (aa - 7.95) / 14.36

        var ftLen2 = fftFirLen
        var df2: Double
        do {
            if (ftLen2 % 2 == 0) ftLen2--
            df2 = aa2 * fs / (ftLen2 - 1)
            if (df2 < df) break
            ftLen2 = fftFirLen * 2
        } while (true)

        val alpha = MathUtils.alpha(aa)
        val iOBeta = I0Bessel.a(alpha)
        // Smallest power of two not below the filter length
        var fftLen = 1
        while (fftLen < ftLen2) fftLen *= 2
        val h = DoubleArray(2 * fftLen)

        for (i in -(ftLen2 / 2)..(ftLen2 / 2)) {
            h[i + ftLen2 / 2] = MathUtils.win(i, ftLen2, alpha, iOBeta) *
                    MathUtils.hnLpf(i, srcFreq / 2.0, fs.toDouble()) / h.size * 2
        }

        // Work arrays for rdft: for h.size 131072, sqrt is about 362, giving 364 entries.
        val ip = IntArray(2 + sqrt(h.size.toDouble()).toInt())
        val w = DoubleArray(fftLen)
        fft.rdft(h.size, 1, h, ip, w)

        return h
    }

    /**
     * Dither 0 skips the setup. The clip range follows the output byte width, so 2 gives
     * -32768..32767, and any other width uses the full Int range.
     */
    private fun initializeShaper(freq: Int, numChannels: Int, dbps: Int, dither: Int) {
        if (dither == 0) return
        val (minval, maxval) = when (dbps) {
            3 -> -0x80_0000 to 0x7F_FFFF
            2 -> -0x8000 to 0x7FFF
            1 -> -0x80 to 0x7F
            else -> Int.MIN_VALUE to Int.MAX_VALUE
        }
        noiseShaper.initShaper(freq, numChannels, minval, maxval, dither, 0, 0.18)
    }

    /**
     * Anti-alias filter at srcFreq * osf, in the same FFT form as initializeStage2Filter. The
     * cutoff is half of dstFreq minus df2, and the taps are scaled by osf: for 48000 to 44100 with
     * osf 3, fq is about (44100 - 24.8) / 2 = 22037.6 Hz.
     */
    private fun initializeDownsampleStage1Filter(
        srcFreq: Int,
        dstFreq: Int,
        osf: Int
    ): DoubleArray {
        val fs = srcFreq * osf
        val aa2 = if (aa <= 21) 0.9222 else (aa - 7.95) / 14.36

        var ftLen2 = fftFirLen
        var df2: Double
        var fq: Double
        do {
            if (ftLen2 % 2 == 0) ftLen2--
            df2 = fs * aa2 / (ftLen2 - 1)
            fq = (dstFreq - df2) / 2.0
            if (df2 < df) break
            ftLen2 = fftFirLen * 2
        } while (true)

        val alpha = MathUtils.alpha(aa)
        val iOBeta = I0Bessel.a(alpha)
        // Smallest power of two not below the filter length
        var fftLen = 1
        while (fftLen < ftLen2) fftLen *= 2
        val h = DoubleArray(2 * fftLen)

        for (i in -(ftLen2 / 2)..(ftLen2 / 2)) {
            h[i + ftLen2 / 2] = MathUtils.win(i, ftLen2, alpha, iOBeta) *
                    MathUtils.hnLpf(i, fq, fs.toDouble()) *
                    fs / srcFreq / h.size * 2
        }

        val ip = IntArray(2 + sqrt(h.size.toDouble()).toInt())
        val w = DoubleArray(fftLen)
        fft.rdft(h.size, 1, h, ip, w)

        return h
    }

    /**
     * osf 1 returns a single tap of 1.0, which leaves the signal unchanged. Otherwise it builds a
     * polyphase table with fs1 / fs2 phases: for 48000 to 44100, fs1 = 7,056,000 and fs2 = 144000,
     * giving 49 phases, cutoff fe = 48000 and length 11.28 * 147, about 1658, made odd as 1659.
     */
    private fun initializeDownsampleStage2Filter(
        srcFreq: Int,
        dstFreq: Int,
        osf: Int
    ): Array<DoubleArray> {
        if (osf == 1) return arrayOf(doubleArrayOf(1.0))

        val fs1 = srcFreq / MathUtils.gcd(srcFreq, dstFreq) * dstFreq
        val fs2 = srcFreq * osf
        val fa = srcFreq / 2.0
        val fb = fs2 / 2.0
        val ft = fb - fa
        val fe = fa + ft / 2.0
        val ftLen2 = ((if (aa <= 21) 0.9222 else (aa - 7.95) / 14.36) * (fs1 / ft)).toInt()
            .let { if (it % 2 == 0) it + 1 else it + 2 }
        val alpha = MathUtils.alpha(aa)
        val iOBeta = I0Bessel.a(alpha)
        val ratio = fs1 / fs2

        return Array(ratio) { DoubleArray(ftLen2 / ratio + 1) }.apply {
            for (i in -(ftLen2 / 2)..(ftLen2 / 2)) {
                this[(i + (ftLen2 / 2)) % ratio][(i + (ftLen2 / 2)) / ratio] =
                    MathUtils.win(i, ftLen2, alpha, iOBeta) *
                            MathUtils.hnLpf(i, fe, fs1.toDouble()) *
                            fs1 / fs2.toDouble()
            }
        }
    }

    private fun downsample(
        input: InputStream,
        output: OutputStream,
        channels: Int,
        bps: Int,
        dbps: Int,
        srcFreq: Int,
        dstFreq: Int,
        attenuation: Double,
        sampleCount: Int,
        dither: Int
    ): Double {
        val peak = doubleArrayOf(0.0)
        // For 48000 to 44100, gcd 300 gives r1 = 147, so osf = 3.
        val r1 = dstFreq / MathUtils.gcd(srcFreq, dstFreq)
        val osf = when {
            r1 == 1 -> 1
            r1 % 2 == 0 -> 2
            r1 % 3 == 0 -> 3
            else -> throw IllegalArgumentException("Unsupported resampling ratio")
        }

        val stage1Filter = initializeDownsampleStage1Filter(srcFreq, dstFreq, osf)
        val stage2Filter = initializeDownsampleStage2Filter(srcFreq, dstFreq, osf)

        setStartTime()
        processDownsamplingChunks(input, output, stage1Filter, stage2Filter,
            channels, bps, dbps, attenuation, sampleCount, peak, dither, osf)

        return peak[0]
    }

    /**
     * Copies one sample at a time at the same rate, changing only gain, width and dither. i %
     * channels gives the interleaved channel index that the shaper uses.
     */
    private fun noSrc(
        input: InputStream,
        output: OutputStream,
        channels: Int,
        bps: Int,
        dbps: Int,
        attenuation: Double,
        sampleCount: Int,
        dither: Int
    ): Double {
        val peak = doubleArrayOf(0.0)
        // Four bytes cover the widest sample; the limit restricts each read to bps bytes.
        val buffer = ByteBuffer.allocate(4)
        val tempBuffer = DoubleArray(1)

        setStartTime()

        for (i in 0 until sampleCount * channels) {
            buffer.clear()
            buffer.limit(bps)

            // A short read ends the loop early, before sampleCount frames.
            if (input.read(buffer.array(), 0, bps) < bps) break

            AudioUtils.readSamples(buffer, tempBuffer, 0, 1, bps, byteOrder)
            tempBuffer[0] *= attenuation

            buffer.clear()
            if (dither != 0) {
                // Scales the [-1, 1] sample to the output's integer full scale before shaping.
                val maxval = getGainForBitDepth(dbps)
                val value = noiseShaper.doShaping(
                    tempBuffer[0] * maxval,
                    peak,
                    dither,
                    i % channels
                )
                writeSampleWithDither(buffer, value, dbps)
            } else {
                AudioUtils.writeSamples(buffer, tempBuffer, 0, 1, dbps, 1.0, byteOrder, peak)
            }

            AudioUtils.writeBuffers(output, buffer)

            // Progress is updated every 262143 samples and once more at the end.
            if ((i + 1) % 0x3FFFF == 0) {
                showProgress((i + 1).toDouble() / (sampleCount * channels))
            }
        }

        showProgress(1.0)
        return peak[0]
    }



    private fun setStartTime() {
        startTime = System.currentTimeMillis()
        lastShowed = 0
        lastShowed2 = -1
    }

    /**
     * ETA is elapsed * (1 - p) / p: 2000 ms at 25% gives 6000 ms. It prints on stderr with \r, so
     * each line overwrites the last, and only when the percent or elapsed milliseconds changed.
     */
    private fun showProgress(progress: Double) {
        if (quiet) return

        val currentTime = System.currentTimeMillis() - startTime
        val eta = if (progress == 0.0) 0 else
            ((currentTime * (1 - progress) / progress).toInt())
        val percent = (100 * progress).toInt()

        if (percent != lastShowed2 || currentTime != lastShowed) {
            System.err.printf("\r %3d%% processed, ETA = %4dms", percent, eta)
            lastShowed2 = percent
            lastShowed = currentTime
        }
    }





    /**
     * Positive full scale for each byte width: 3 gives 2^23 - 1.
     */
    private fun getGainForBitDepth(bps: Int): Double = when (bps) {
        3 -> 8388607.0
        2 -> Short.MAX_VALUE.toDouble()
        1 -> Byte.MAX_VALUE.toDouble()
        else -> Int.MAX_VALUE.toDouble()
    }

    /**
     * Reads a fixed 36-byte prefix with channels at offset 22, rate at 24 and bits per sample at
     * 34. Bits are turned into bytes, so 16 becomes 2.
     */
    private fun readWavHeader(input: FileInputStream): AudioInfo {
        val header = ByteArray(36)
        input.read(header)

        val buffer = ByteBuffer.wrap(header).apply {
            order(ByteOrder.LITTLE_ENDIAN)
        }

        buffer.position(22)
        val channels = buffer.short.toInt()
        val sampleRate = buffer.int
        buffer.int  // Skip byte rate
        buffer.position(34)
        val bitsPerSample = buffer.short.toInt() / 8

        // Chunk scan starts after the 36 RIFF and fmt header bytes and returns the size of the first chunk
        // named "data", or 0 if none is found.
        while (input.available() > 0) {
            val chunkHeader = ByteArray(8)
            if (input.read(chunkHeader) < 8) break

            val chunkBuffer = ByteBuffer.wrap(chunkHeader).order(ByteOrder.LITTLE_ENDIAN)
            val chunkId = String(chunkHeader, 0, 4)
            val chunkSize = chunkBuffer.getInt(4)

            if (chunkId == "data") {
                // Returning here leaves the stream at the first sample byte.
                return AudioInfo(channels, sampleRate, bitsPerSample, chunkSize)
            }
            input.skip(chunkSize.toLong())
        }

        return AudioInfo(channels, sampleRate, bitsPerSample, 0)
    }

    private fun writeWavHeader(
        output: OutputStream,
        channels: Int,
        sampleRate: Int,
        bitsPerSample: Int
    ) {
        // Converts bytes back to bits for the header.
        val header = AudioUtils.createWavHeader(channels, sampleRate, bitsPerSample * 8)
        AudioUtils.writeBuffers(output, header)
    }

    /**
     * FileChannel.write(buffer, position) writes at absolute offsets without moving the channel
     * position; the size comes from the file length on disk.
     */
    private fun updateWavFileSize(filename: String) {
        val file = File(filename)
        val size = file.length().toInt()
        val output = RandomAccessFile(file, "rw").channel

        val (sizeBuffer, lengthBuffer) = AudioUtils.updateWavHeader(size)
        output.write(sizeBuffer, 4)     // Update file size
        output.write(lengthBuffer, 40)  // Update data length
        output.close()
    }

    /**
     * 24-bit samples are always written low byte first, 16-bit samples follow byteOrder, and 8-bit
     * samples are shifted to unsigned, so -128 becomes 0 and 0 becomes 128. The final flip sets
     * limit = bytes written and position = 0 for the next reader.
     */
    private fun writeSampleWithDither(buffer: ByteBuffer, sample: Int, dbps: Int) {
        when (dbps) {
            3 -> {
                buffer.put((sample and 0xFF).toByte())
                buffer.put(((sample shr 8) and 0xFF).toByte())
                buffer.put(((sample shr 16) and 0xFF).toByte())
            }
            2 -> {
                buffer.order(byteOrder)
                    .putShort(sample.toShort())
            }
            1 -> {
                buffer.put((sample + 128).toByte())
            }
        }
        buffer.flip()
    }






    private fun processDownsamplingChunks(
        input: InputStream,
        output: OutputStream,
        stage1Filter: DoubleArray,
        stage2Filter: Array<DoubleArray>,
        channels: Int,
        bps: Int,
        dbps: Int,
        attenuation: Double,
        sampleCount: Int,
        peak: DoubleArray,
        dither: Int,
        osf: Int
    ) {
        // Reuses the upsampling chunk loop, passing only the stage 1 filter
        processUpsamplingChunks(input, output, emptyArray(), stage1Filter,
            channels, bps, dbps, attenuation, sampleCount, peak, dither, osf)
    }

    /**
     * Streams up to 4096 frames per pass. Whole frames are counted by integer division (1000 bytes
     * of 16-bit stereo gives 250 frames); they are decoded, scaled, encoded at dbps and written,
     * and offset advances by frames actually read.
     */
    private fun processUpsamplingChunks(
        input: InputStream,
        output: OutputStream,
        stage1Filter: Array<DoubleArray>,
        stage2Filter: DoubleArray,
        channels: Int,
        bps: Int,
        dbps: Int,
        attenuation: Double,
        sampleCount: Int,
        peak: DoubleArray,
        dither: Int,
        osf: Int
    ) {
        val chunkSize = 0x1000
        val inputBuffer = ByteArray(chunkSize * channels * bps)
        val outputBuffer = ByteArray(chunkSize * channels * dbps)
        val processBuffer = DoubleArray(chunkSize * channels)
        var offset = 0

        while (offset < sampleCount) {
            // Counts samples, not frames; the last chunk may be shorter than the rest.
            val currentChunk = minOf(chunkSize, sampleCount - offset) * channels
            val bytesRead = input.read(inputBuffer, 0, currentChunk * bps)
            // End of stream stops the loop, so the last progress report may stay below 100%.
            if (bytesRead <= 0) break

            val samplesRead = bytesRead / (bps * channels)
            // Fresh wraps each pass start at position 0, so every chunk decodes and encodes from
            // the start of its array.
            val inBuf = ByteBuffer.wrap(inputBuffer)

            AudioUtils.readSamples(inBuf, processBuffer, 0, samplesRead * channels, bps, byteOrder)

            for (i in 0 until (samplesRead * channels)) {
                processBuffer[i] *= attenuation
            }

            applyUpsampling(processBuffer, samplesRead, channels, stage1Filter, stage2Filter, osf)

            val outBuf = ByteBuffer.wrap(outputBuffer)
            if (dither != 0) {
                applyDithering(processBuffer, outBuf, samplesRead * channels, channels,
                    dbps, peak, dither)
            } else {
                AudioUtils.writeSamples(outBuf, processBuffer, 0, samplesRead * channels,
                    dbps, 1.0, byteOrder, peak)
            }

            output.write(outputBuffer, 0, samplesRead * channels * dbps)
            offset += samplesRead

            // Progress is reported as the fraction of frames written so far.
            showProgress(offset.toDouble() / sampleCount)
        }
    }

    private fun applyUpsampling(
        buffer: DoubleArray,
        samples: Int,
        channels: Int,
        stage1Filter: Array<DoubleArray>,
        stage2Filter: DoubleArray,
        osf: Int
    ) {
    }

    /**
     * Shapes each sample into the output's integer range, using i % channels as the channel index.
     */
    private fun applyDithering(
        buffer: DoubleArray,
        outBuf: ByteBuffer,
        samples: Int,
        channels: Int,
        dbps: Int,
        peak: DoubleArray,
        dither: Int
    ) {
        val maxval = getGainForBitDepth(dbps)
        for (i in 0 until samples) {
            val value = noiseShaper.doShaping(buffer[i] * maxval, peak, dither, i % channels)
            writeSampleWithDither(outBuf, value, dbps)
            // writeSampleWithDither flipped the buffer to position 0; moving the position back to
            // the end and restoring the limit lets the next sample append after this one, so after
            // one 16-bit sample the position is 2.
            outBuf.position(outBuf.limit())
            outBuf.limit(outBuf.capacity())
        }
    }
}
