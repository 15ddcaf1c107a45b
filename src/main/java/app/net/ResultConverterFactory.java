/*
 * Retrofit converter factory that handles response types assignable to ResultItemsModel and
 * returns null for all others, so Retrofit moves on to other factories. The application fills the
 * shared list of cate lookups during construction. The list is handed by reference to every
 * converter created here, so lookups added later are also seen.
 */
package app.net;

import cn.quavatro.core.BaseApplication;
import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.bean.ResultItemsModel;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

import functional.Lookup;

public final class ResultConverterFactory extends Converter.Factory {
	public Gson gson;
	public final List<Lookup<Integer, Class<? extends BaseBean>>> cateClasses;

	public ResultConverterFactory(Gson gson) {
		this.gson = gson == null ? new Gson() : gson;
		// Synchronized list, because this same instance is shared with every converter.
		this.cateClasses = Collections.synchronizedList(new ArrayList<>());
		BaseApplication.getInstance().registerBeanTypes(this.cateClasses);
	}

	public static ResultConverterFactory createDefault() {
		return new ResultConverterFactory(new Gson());
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		return super.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Only raw Class types match; a parameterized Type is not a Class and falls through to
		// null.
		if (type instanceof Class && ResultItemsModel.class.isAssignableFrom((Class) type)){
			return new ResultItemsConverter(gson,cateClasses);
		}
		return null;
	}
}
