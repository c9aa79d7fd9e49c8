/*
 * Implements ExoPlayer's Extractor and SeekMap with empty bodies and fixed return values. sniff
 * always answers false, so the extractor claims no input.
 */
package daltevo.free.applications.player;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;

import java.io.IOException;

public class WmvExtractor implements Extractor, SeekMap {
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return false;
    }

    @Override
    public void init(ExtractorOutput output) {

    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        return 0;
    }

    @Override
    public void seek(long position, long timeUs) {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        // As a seek map it reports itself as not seekable, with zero duration and null seek
        // points.
        return null;
    }

    @Override
    public long getDurationUs() {
        return 0;
    }
}
