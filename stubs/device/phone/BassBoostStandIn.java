package phone;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Stand-in for the phone's bass boost under Robolectric, given to a test with
 * {@code @Config(shadows = BassBoostStandIn.class)}. Robolectric's audio effects answer a parameter that was never
 * set with a 4-byte 0, which overflows the 2-byte strength that BassBoost.getProperties() reads; like the phone, this
 * one answers a strength of 0 until one is set. All else is Robolectric's.
 */
@Implements(BassBoost.class)
public class BassBoostStandIn extends ShadowAudioEffect {

    private static final ByteBuffer STRENGTH = ByteBuffer.wrap(AudioEffect.intToByteArray(BassBoost.PARAM_STRENGTH));

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        return STRENGTH.equals(parameter) ? Optional.of(ByteBuffer.wrap(new byte[2])) : Optional.empty();
    }
}
