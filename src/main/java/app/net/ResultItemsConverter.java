/*
 * Turns a response body into a ResultItemsModel. Status fields are read with defaults; then, only
 * when code is 0, the extend object and the data and header arrays are mapped to BaseBean
 * subclasses. Each JSON object picks its class by its "cate" integer through the first lookup in
 * cateClasses that returns non-null, and Gson fills that class.
 */
package app.net;

import cn.quavatro.bean.BaseBean;
import cn.quavatro.core.bean.ResultItemsModel;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Converter;

import functional.Lookup;

import log.Logger;

public class ResultItemsConverter implements Converter<ResponseBody, ResultItemsModel> {
	public Gson gson;
	public List<Lookup<Integer, Class<? extends BaseBean>>> cateClasses;

	public ResultItemsConverter(Gson gson, List<Lookup<Integer, Class<? extends BaseBean>>> cateClasses) {
		this.gson = gson;
		this.cateClasses = cateClasses;
	}

	@Override
	public ResultItemsModel convert(ResponseBody responseBody) {
		ResultItemsModel result = null;
		try {
			// A body that is not a JSON object, or any other error here, is logged and rethrown
			// unchecked with its cause.
			result = parseResult(new JSONObject(responseBody.string()));
		} catch (Exception e) {
			Logger.error("数据转换失败:" + e.getLocalizedMessage());
			throw new RuntimeException("数据转换失败:" + e.getLocalizedMessage(), e);
		}
		return result;
	}

	public final ResultItemsModel parseResult(JSONObject jsonObject) {
		ResultItemsModel items = new ResultItemsModel();
		// A missing code defaults to -1, so no beans are parsed for such a body.
		items.setCode(jsonObject.optInt("code", -1));
		items.setMsg(jsonObject.optString("msg", "服务数据获取失败"));
		items.setHasData(jsonObject.optBoolean("has", true));
		items.setBase(jsonObject.optString("base", ""));
		// When this guard fails, extend, data and header are never set and keep the model's own
		// defaults.
		if (items.getCode() == 0
				&& cateClasses != null && cateClasses.size() > 0 && gson != null) {
			items.setExtend(parseBean(jsonObject.optJSONObject("extend")));
			items.setData(parseBeanList(jsonObject.optJSONArray("data")));
			items.setHeader(parseBeanList(jsonObject.optJSONArray("header")));
		}
		return items;
	}

	public final BaseBean parseBean(JSONObject jsonObject) {
		// An object without "cate" yields null. Lookups are tried in list order, so if two map
		// cate 5, the earlier one picks the class.
		if (jsonObject == null || !jsonObject.has("cate") || cateClasses == null) {
			return null;
		}
		Class clsType = null;
		for (Lookup<Integer, Class<? extends BaseBean>> c : cateClasses) {
			if (c == null) {
				continue;
			}
			clsType = c.get(jsonObject.optInt("cate", -1));
			if (clsType != null) {
				break;
			}
		}
		if (clsType == null) {
			return null;
		}
		try {
			// Gson errors are logged and return null, so one bad item is dropped rather than
			// failing the whole response.
			return (BaseBean) gson.fromJson(jsonObject.toString(), clsType);
		} catch (Exception e) {
			Logger.error("数据解析失败:" + clsType.getSimpleName() + " - " + e.getLocalizedMessage());
		}
		return null;
	}

	public final ArrayList<BaseBean> parseBeanList(JSONArray jsonArray) {
		ArrayList<BaseBean> beans = new ArrayList<>();
		if (jsonArray == null) {
			return beans;
		}
		int size = jsonArray.length();
		for (int i = 0; i < size; i++) {
			BaseBean bean = parseBean(jsonArray.optJSONObject(i));
			// Null items and items failing isValid are dropped, so the list can be shorter than
			// the array.
			if (null != bean && bean.isValid()){
				beans.add(bean);
			}
		}
		return beans;
	}
}
