/*
 * Retrofit converter that turns a response body into its full content as a String, shared through
 * one stateless instance.
 */
package unnamed;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

final class ResponseBodyStringConverter implements Converter<ResponseBody, String> {
    static final ResponseBodyStringConverter INSTANCE = new ResponseBodyStringConverter();

    @Override
    public String convert(ResponseBody value) throws IOException {
        return value.string();
    }
}
