/*
 * Retrofit converter that reads a whole response body as text and parses it with Long.valueOf;
 * non-numeric text throws NumberFormatException.
 */
package unnamed;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class LongBodyConverter implements Converter<ResponseBody, Long> {
    static final LongBodyConverter INSTANCE = new LongBodyConverter();

    LongBodyConverter() {
    }

    @Override
    public Long convert(ResponseBody responseBody) throws IOException {
        return Long.valueOf(responseBody.string());
    }
}
