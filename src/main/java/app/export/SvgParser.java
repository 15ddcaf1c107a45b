/*
 * Reads an SVG document into a PathGroup of Android Path items, each with a fill colour and an
 * optional stroke style. parseUri opens a content stream and passes it to parseStream. parseStream
 * sizes the group from viewBox or width/height, then walks the root's children with
 * parseChildNodes. That walk turns each supported shape element into a Path. Meanwhile
 * parseStyleAttributes folds each element's transform, style and presentation attributes into a
 * string-keyed map, which nested g elements inherit. The collected transforms are applied to each
 * path, the map supplies fill and stroke, and every path is finally shifted by the viewBox origin.
 */
package app.export;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.PathParser;

import app.vector.PathGroup;
import app.vector.PathGroup.PathItem;
import app.vector.PathGroup.StrokeStyle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SvgParser
{
	/**
	 * Holds one parsed transform function, a kind name (translate, rotate, scale, skew or matrix)
	 * and its numeric arguments, which parseChildNodes turns into a Matrix.
	 */
	public static class Transform
	{
		public Transform(String name, float... values)
		{
			this.name = name;
			this.values = values;
		}

		public String name;
		/**
		 * For matrix the nine entries are in the row-major order Matrix.setValues reads; for
		 * rotate they are the angle in degrees, then pivot x and y.
		 */
		public float[] values;
	}

	/**
	 * Gives each child element its own copy of the inherited attribute map, so styles it sets
	 * don't reach its siblings or parent. The transform list is copied too, because
	 * parseStyleAttributes inserts into that list in place and a shallow map copy would share it.
	 * A null input yields an empty map.
	 */
	public final Map<String, Object> copyAttributes(Map<String, Object> oldAttributes)
	{
		Map<String, Object> newAttributes;
		
		if (oldAttributes == null)
			newAttributes = new HashMap<String, Object>();
		else
		{
			newAttributes = new HashMap<String, Object>(oldAttributes);
			
			if (newAttributes.containsKey("transform"))
				newAttributes.put("transform", new ArrayList<Object>((ArrayList<Object>)newAttributes.get("transform")));
		}

		return newAttributes;
	}

	/**
	 * A missing attribute gives defaultValue, but a present and unparsable one goes through
	 * parseFloat and becomes 0, not the default.
	 */
	public final float getFloatAttribute(NamedNodeMap attributes, String name, float defaultValue)
	{
		String value;

		value = getStringAttribute(attributes, name);

		return ((value != null) ? parseFloat(value) : defaultValue);
	}

	/**
	 * A present but unparsable value yields 0 from parseInt rather than defaultValue.
	 */
	public final int getIntAttribute(NamedNodeMap attributes, String name, int defaultValue)
	{
		String value;

		value = getStringAttribute(attributes, name);

		return ((value != null) ? parseInt(value) : defaultValue);
	}

	/**
	 * Returns null when the map is null or the attribute is absent, so callers need a single null
	 * check.
	 */
	public final String getStringAttribute(NamedNodeMap attributes, String name)
	{
		Node node;
		String value;

		node = null;
		value = null;

		if (attributes != null)
			node = attributes.getNamedItem(name);

		if (node != null)
			value = node.getNodeValue();

		return value;
	}

	/**
	 * Returns capture group 1 of the first case-insensitive match. It returns defaultValue when
	 * either input is null, nothing matches or the pattern has no groups. The pattern is compiled
	 * again on every call.
	 */
	public final String findGroup(String value, String pattern, String defaultValue)
	{
		Pattern p;
		Matcher m;
		String result;

		result = defaultValue;

		if ((value != null) && (pattern != null))
		{
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			m = p.matcher(value);

			if (m.find() && m.groupCount() > 0)
				result = m.group(1);
		}

		return result;
	}

	/**
	 * Returns the Matcher after a successful find so its groups can be read at once; null means no
	 * match or no capture groups. parseColor uses this to choose between rgb and rgba.
	 */
	public final Matcher matchPattern(String value, String pattern)
	{
		Pattern p;
		Matcher m, result;

		result = null;

		if ((value != null) && (pattern != null))
		{
			p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
			m = p.matcher(value);

			if (m.find() && m.groupCount() > 0)
				result = m;
		}

		return result;
	}

	/**
	 * Appends one PathItem per drawable shape among the element nodes of nodes and recurses into g
	 * elements. Other elements, and everything inside them, are skipped.
	 */
	public final void parseChildNodes(List<PathItem> items, NodeList nodes, Map<String, Object> attributes)
	{
		int i;
		int points, len;
		Node node;
		String tag, points_str, values_str;
		NamedNodeMap node_attributes;
		Matrix m;
		Path path;
		StrokeStyle strokeStyle;
		Map<String, Object> new_attr;
		List<Transform> transforms;
		String[] values, point;
		float rectX, rectY, rectWidth, rectHeight, radius, radiusX, radiusY;

		// Path d, Rect x/y/width/height/rx, Circle cx/cy/r, Ellipse cx/cy/rx/ry, Line x1/y1/x2/y2, Polyline points, Polygon points

		if (items == null)
			return;

		if (nodes == null)
			len = 0;
		else
			len = nodes.getLength();

		for (i = 0; i < len; i++)
		{
			// Reset for each node so a shape that fails its checks leaves path null and is skipped
			// below.
			path = null; strokeStyle = null;

			node = nodes.item(i);

			// Node.ELEMENT_NODE
			if ((node != null) && (node.getNodeType() == 1))
			{
				// Tag names are lowercased, so PATH and path are treated alike.
				tag = node.getNodeName();

				if (tag != null)
					tag = tag.toLowerCase();
				else
					continue;

				node_attributes = node.getAttributes();
				// Every element gets a fresh copy before its tag is checked, but only shapes and g
				// elements read it.
				new_attr = copyAttributes(attributes);

				if ("path".equals(tag))
				{
					values_str = getStringAttribute(node_attributes, "d");

					// An empty or missing d gives no path, so the element is dropped.
					if ((values_str != null) && !values_str.isEmpty())
						path = PathParser.createPathFromPathData(values_str);
				}
				else if ("rect".equals(tag))
				{
					rectX = getFloatAttribute(node_attributes, "x", 0);
					rectY = getFloatAttribute(node_attributes, "y", 0);
					rectWidth = getFloatAttribute(node_attributes, "width", 0);
					rectHeight = getFloatAttribute(node_attributes, "height", 0);
					radius = getFloatAttribute(node_attributes, "rx", 0);

					// The rectangle starts at zero size and is then widened. A missing or
					// non-positive width or height leaves it empty and makes no path, e.g. width
					// 10, height 0 yields nothing.
					RectF rect = new RectF(rectX, rectY, rectX, rectY);

					rect.right += rectWidth;
					rect.bottom += rectHeight;

					if (!rect.isEmpty())
					{
						path = new Path();

						// Only rx is read, and it is used for both corner radii. Values at or
						// below 0.001 draw a plain rectangle.
						if (radius > 0.001f)
							path.addRoundRect(rect, radius, radius, Path.Direction.CW);
						else
							path.addRect(rect, Path.Direction.CW);
					}
				}
				else if ("circle".equals(tag))
				{
					rectX = getFloatAttribute(node_attributes, "cx", 0);
					rectY = getFloatAttribute(node_attributes, "cy", 0);
					radius = getFloatAttribute(node_attributes, "r", 0);

					// A missing or zero radius draws nothing.
					if (radius > 0)
					{
						path = new Path();
						path.addCircle(rectX, rectY, radius, Path.Direction.CW);
					}
				}
				else if ("ellipse".equals(tag))
				{
					rectX = getFloatAttribute(node_attributes, "cx", 0);
					rectY = getFloatAttribute(node_attributes, "cy", 0);
					radiusX = getFloatAttribute(node_attributes, "rx", 0);
					radiusY = getFloatAttribute(node_attributes, "ry", 0);

					// Both radii must be positive. The bounding box is the centre plus or minus
					// each radius, e.g. cx 10 with rx 4 spans 6 to 14.
					if ((radiusX > 0) && (radiusY > 0))
					{
						RectF rect = new RectF(rectX - radiusX, rectY - radiusY,
								rectX + radiusX, rectY + radiusY);

						path = new Path();
						path.addOval(rect, Path.Direction.CW);
					}
				}
				else if ("line".equals(tag))
				{
					rectX = getFloatAttribute(node_attributes, "x1", 0);
					rectY = getFloatAttribute(node_attributes, "y1", 0);

					radiusX = getFloatAttribute(node_attributes, "x2", 0);
					radiusY = getFloatAttribute(node_attributes, "y2", 0);

					// A zero-length line, where both endpoints coincide, is dropped.
					if ((Math.abs(rectX - radiusX) > 0) || (Math.abs(rectY - radiusY) > 0))
					{
						path = new Path();
						path.moveTo(rectX, rectY);
						path.lineTo(radiusX, radiusY);
					}
				}
				else if ("polyline".equals(tag) || "polygon".equals(tag))
				{
					points_str = getStringAttribute(node_attributes, "points");

					if (points_str != null)
					{
						points_str = points_str.trim();
						// Whitespace runs collapse to single spaces, so split(" ") yields one
						// token per coordinate or pair.
						points_str = points_str.replaceAll("\\s+", " ");
					}

					values = (points_str == null) ? null : points_str.split(" ");

					if ((values != null) && (values.length > 0))
					{
						path = new Path();

						// Two layouts are accepted. Comma pairs such as "0,0 10,0 10,10" are read
						// pair by pair; otherwise a flat list "0 0 10 0 10 10" is read two numbers
						// at a time.
						if (points_str.contains(","))
						{
							for (points = 0; points < values.length; points++)
							{
								if (values[points].contains(","))
								{
									point = values[points].split(",");

									if ((point != null) && (point.length >= 2))
									{
										if (points == 0)
											path.moveTo(parseFloat(point[0]), parseFloat(point[1]));
										else
											path.lineTo(parseFloat(point[0]), parseFloat(point[1]));
									}
								}
							}
						}
						else
						{
							// A flat list with an odd count is rejected whole, leaving the path
							// with no points; e.g. five numbers add nothing.
							if ((values.length % 2) == 0)
							{
								points = values.length / 2;

								for (int index = 0; index < points; index++)
								{
									if (index == 0)
										path.moveTo(parseFloat(values[index * 2]), parseFloat(values[(index * 2) + 1]));
									else
										path.lineTo(parseFloat(values[index * 2]), parseFloat(values[(index * 2) + 1]));
								}
							}
						}

						// Only polygon is closed back to its first point; polyline stays open.
						if ("polygon".equals(tag) && !path.isEmpty())
							path.close();
					}
				}

				// Styles are parsed only for shapes that produced a path and for groups; a g hands
				// its result down to its children.
				if ((path != null) || ("g".equals(tag)))
				{
					parseStyleAttributes(new_attr, node_attributes);

					if (path != null)
					{
						if (new_attr != null)
						{
							if (new_attr.containsKey("transform"))
							{
								// The list holds the element's own transforms first and then its
								// ancestors', because parseStyleAttributes inserts at index 0.
								// Applying them in list order therefore works from the innermost
								// outward. E.g. parent translate(10,0) with child scale(2) gives
								// [scale, translate], so point (1,0) becomes (2,0), then (12,0).
								transforms = (List) new_attr.get("transform");

								if (transforms.size() > 0)
								{
									for(Transform t : transforms)
									{
										m = null;

										if ((t == null) && (t.values != null))
											continue;

										if ("translate".equals(t.name) && (t.values.length > 1))
										{
											m = new Matrix();
											m.setTranslate(t.values[0], t.values[1]);
										}
										else if ("rotate".equals(t.name) && (t.values.length > 2))
										{
											m = new Matrix();
											// Matrix.setRotate takes degrees and a pivot, like SVG
											// rotate(angle, cx, cy); a missing pivot was stored as
											// 0,0.
											m.setRotate(t.values[0], t.values[1], t.values[2]);
										}
										else if ("scale".equals(t.name) && (t.values.length > 1))
										{
											m = new Matrix();
											m.setScale(t.values[0], t.values[1]);
										}
										else if ("skew".equals(t.name) && (t.values.length > 1))
										{
											m = new Matrix();
											// SVG skew angles are in degrees, while Matrix.setSkew
											// takes tangent factors, e.g. 45 degrees gives 1.0.
											m.setSkew((float) Math.tan(Math.toRadians(t.values[0])), (float) Math.tan(Math.toRadians(t.values[1])));
										}
										else if ("matrix".equals(t.name) && (t.values.length == 9))
										{
											m = new Matrix();
											// Only nine-value transforms arrive here, because
											// parseStyleAttributes expands SVG's six values into a
											// full 3x3 matrix.
											m.setValues(t.values);
										}

										if (m != null)
											path.transform(m);
									}
								}
							}

							// A stroke is made only when a colour is set and its opacity, if
							// given, is above 1/20 = 0.05; fainter strokes are dropped.
							if (new_attr.containsKey("stroke") && ((!new_attr.containsKey("stroke-opacity") || ((Float) new_attr.get("stroke-opacity")) > (1.0f / 20.0f))))
							{
								// Opacity becomes the alpha byte by truncation, e.g. 0.5 gives
								// (int)127.5 = 127; the width defaults to 1.
								strokeStyle = new StrokeStyle(
										ColorUtils.setAlphaComponent(((Integer) new_attr.get("stroke")),
												(new_attr.containsKey("stroke-opacity") ? (int) (((Float) new_attr.get("stroke-opacity")) * 255.0f) : 0xFF)),
										((new_attr.containsKey("stroke-width") ? ((Float) new_attr.get("stroke-width")) : 1.0f)));

								// Dash, cap and join are attached only when StrokeStyle reports
								// itself visible.
								if (strokeStyle.isVisible())
								{
									if (new_attr.containsKey("stroke-dasharray"))
										strokeStyle.dashes = (float[]) new_attr.get("stroke-dasharray");

									if (new_attr.containsKey("stroke-linecap"))
										strokeStyle.cap = (Paint.Cap) new_attr.get("stroke-linecap");

									if (new_attr.containsKey("stroke-linejoin"))
										strokeStyle.join = (Paint.Join) new_attr.get("stroke-linejoin");
								}
							}
						}

						// Without a fill entry the item is filled opaque black. With "opacity" the
						// alpha of a non-transparent fill is replaced, e.g. 0.4 gives (int)102.0 = 102.
						items.add(
								new PathItem(path,
										((new_attr != null) && new_attr.containsKey("fill")) ?
												((int) ((new_attr.containsKey("opacity") && (((Integer) new_attr.get("fill")) != Color.TRANSPARENT)) ? ColorUtils.setAlphaComponent(((Integer) new_attr.get("fill")),
														(int) (255 * ((Float) new_attr.get("opacity")))) : ((Integer) new_attr.get("fill")))) : 0xFF000000,
										strokeStyle));

					}
					else if ("g".equals(tag))
						parseChildNodes(items, node.getChildNodes(), copyAttributes(new_attr));
				}
			}
		}
	}

	/**
	 * Folds one element's transform, style and presentation attributes into map, overwriting
	 * inherited entries key by key. The style attribute is read before the single attributes, so
	 * for a key set in both, the single attribute's value ends up in the map. A stroke of none
	 * removes the key, which turns off an inherited stroke.
	 */
	public final void parseStyleAttributes(Map map, NamedNodeMap attributes)
	{
		int i, len;
		List<Transform> transforms;
		String value, values_str;
		String[] parts, fs, values;

		if ((attributes == null) || (map == null))
			return;

		/** Transform */

		value = getStringAttribute(attributes, "transform");

		if ((value != null) && !value.isEmpty())
		{
			// Created on first use; otherwise the list already holds ancestor transforms copied by
			// copyAttributes.
			if (!map.containsKey("transform"))
				map.put("transform", new ArrayList<Transform>());

			transforms = (List) map.get("transform");
			// Splitting on ')' leaves each function as "name(args", e.g. "translate(10,5)
			// scale(2)" gives "translate(10,5" and " scale(2".
			parts = value.split("\\)");

			for (String part : parts)
			{
				i = ((part == null) ? -1 : part.indexOf("("));

				if (i >= 0)
				{
					values_str = part.substring(i + 1);
					values = splitValues(values_str);

					if ((values == null) || (values.length < 1))
						continue;

					// The whole part is lowercased and trimmed so the name prefix tests ignore
					// case.
					value = part.toLowerCase().trim();

					// translatex and translatey are tested before translate, because
					// startsWith("translate") would also match them. Each transform is inserted at
					// index 0, so later functions in the attribute come first in the list and are
					// applied first.
					if (value.startsWith("translatex") && (values.length > 0))
						transforms.add(0, new Transform("translate", parseFloat(values[0]), 0));
					else if (value.startsWith("translatey") && (values.length > 0))
						transforms.add(0, new Transform("translate", 0, parseFloat(values[0])));
					else if (value.startsWith("translate") && (values.length > 0))
						transforms.add(0, new Transform("translate", parseFloat(values[0]), (values.length > 1) ? parseFloat(values[1]) : 0));
					else if (value.startsWith("rotate") && (values.length > 0) && (values[0] != null))
						transforms.add(0, new Transform("rotate", parseFloat(values[0].replace("deg", "")),
								(values.length > 1) ? parseFloat(values[1]) : 0, (values.length > 2) ? parseFloat(values[2]) : 0));
					else if (value.startsWith("scale") && (values.length > 0))
						transforms.add(0, new Transform("scale", parseFloatOrDefault(values[0], 1),
								(values.length > 1) ? parseFloatOrDefault(values[1], 1) : parseFloatOrDefault(values[0], 1)));
					else if (value.startsWith("skewx") && (values.length > 0) && (values[0] != null))
						transforms.add(0, new Transform("skew", parseFloat(values[0].replace("deg", "")), 0));
					else if (value.startsWith("skewy") && (values.length > 0) && (values[0] != null))
						transforms.add(0, new Transform("skew", 0, parseFloat(values[0].replace("deg", ""))));
					else if (value.startsWith("matrix") && (values.length == 6))
					{
						// SVG matrix(a,b,c,d,e,f) is stored row-major as a c e / b d f / 0 0 1,
						// the layout Matrix.setValues reads; other argument counts are ignored.
						transforms.add(0, new Transform("matrix",
								parseFloat(values[0]), parseFloat(values[2]), parseFloat(values[4]),
								parseFloat(values[1]), parseFloat(values[3]), parseFloat(values[5]),
								0, 0, 1));
					}
				}
			}
		}

		/** Style */

		value = getStringAttribute(attributes, "style");

		if ((value != null) && !value.isEmpty())
		{
			// Declarations are split at ';' and each at ':' after lowercasing. Spaces are removed
			// from the property name, so "fill : red" still matches.
			parts = value.split(";");

			if (parts != null)
			{
				for (i = 0, len = parts.length; i < len; i++)
				{
					if ((parts[i] == null) || !parts[i].contains(":"))
						continue;

					fs = parts[i].toLowerCase().split(":");

					if ((fs == null) || (fs.length < 2))
						continue;

					fs[0] = ((fs[0] == null) ? null : fs[0].replaceAll(" ", ""));

					if ("fill".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							fs[1] = fs[1].replaceAll(" ", "");

							// "none" stores a transparent colour, replacing any inherited one.
							if ("none".equals(fs[1]))
								map.put("fill", Color.TRANSPARENT);
							else
								map.put("fill", parseColor(fs[1]));
						}
					}
					else if ("opacity".equals(fs[0]) || "fill-opacity".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							try
							{
								// fill-opacity shares the opacity key, so within one style
								// whichever of the two is declared last wins.
								map.put("opacity", Float.parseFloat(fs[1]));
							}
							catch (Exception ex)
							{
								// invalid opacity values are ignored
							}
						}
					}
					else if ("stroke".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							fs[1] = fs[1].replaceAll(" ", "");

							if ("none".equals(fs[1]))
								map.remove("stroke");
							else
								map.put("stroke", parseColor(fs[1]));
						}
					}
					else if ("stroke-width".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							fs[1] = fs[1].replaceAll(" ", "");
							// A px suffix is stripped; values with other units, e.g. 2em, fail to
							// parse and become 0.
							map.put("stroke-width", parseFloat(fs[1].replace("px", "")));
						}
					}
					else if ("stroke-opacity".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							fs[1] = fs[1].replaceAll(" ", "");
							map.put("stroke-opacity", parseFloat(fs[1]));
						}
					}
					else if ("stroke-linejoin".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							fs[1] = fs[1].replaceAll(" ", "");
							// Unknown joins fall back to MITER.
							map.put("stroke-linejoin", ("round".equals(fs[1]) ? Paint.Join.ROUND : ("bevel".equals(fs[1]) ? Paint.Join.BEVEL : Paint.Join.MITER)));
						}
					}
					else if ("stroke-linecap".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							fs[1] = fs[1].replaceAll(" ", "");
							// Unknown caps fall back to BUTT.
							map.put("stroke-linecap", ("round".equals(fs[1]) ? Paint.Cap.ROUND : ("square".equals(fs[1]) ? Paint.Cap.SQUARE : Paint.Cap.BUTT)));
						}
					}
					else if ("stroke-dasharray".equals(fs[0]))
					{
						if ((fs[1] != null) && !fs[1].isEmpty())
						{
							// Dash lengths may be comma- or space-separated, e.g. "5,3" and "5 3"
							// both give {5, 3}.
							values = splitValues(fs[1]);

							if ((values != null) && (values.length > 0))
							{
								float[] dashes = new float[values.length];

								for (int j = 0; j < values.length; j++)
									dashes[j] = parseFloat(values[j]);

								map.put("stroke-dasharray", dashes);
							}
						}
					}
				}
			}
		}

		/** Attributes */

		value = getStringAttribute(attributes, "opacity");

		// The opacity attribute takes precedence; fill-opacity is looked at only when opacity is
		// absent or empty.
		if ((value != null) && !value.isEmpty())
		{
			try
			{
				map.put("opacity", Float.parseFloat(value));
			}
			catch (Exception ex)
			{
				// invalid opacity values are ignored
			}
		}
		else
		{
			value = getStringAttribute(attributes, "fill-opacity");

			try
			{
				map.put("opacity", Float.parseFloat(value));
			}
			catch (Exception ex)
			{
				// missing or invalid opacity values are ignored
			}
		}

		value = getStringAttribute(attributes, "fill");

		if ((value != null) && !value.isEmpty())
		{
			if ("none".equals(value))
				map.put("fill", Color.TRANSPARENT);
			else
				map.put("fill", parseColor(value));
		}

		value = getStringAttribute(attributes, "stroke");

		if ((value != null) && !value.isEmpty())
		{
			// Removing the key, rather than storing a transparent colour, means parseChildNodes
			// builds no StrokeStyle for this element or for children that don't set their own
			// stroke.
			if ("none".equals(value))
				map.remove("stroke");
			else
				map.put("stroke", parseColor(value));
		}

		value = getStringAttribute(attributes, "stroke-width");

		if ((value != null) && !value.isEmpty())
			map.put("stroke-width", parseFloat(value.replace("px", "")));

		value = getStringAttribute(attributes, "stroke-opacity");

		if ((value != null) && !value.isEmpty())
			map.put("stroke-opacity", parseFloat(value));

		value = getStringAttribute(attributes, "stroke-linejoin");

		if ((value != null) && !value.isEmpty())
			map.put("stroke-linejoin", ("round".equals(value) ? Paint.Join.ROUND : ("bevel".equals(value) ? Paint.Join.BEVEL : Paint.Join.MITER)));

		value = getStringAttribute(attributes, "stroke-linecap");

		if ((value != null) && !value.isEmpty())
			map.put("stroke-linecap", ("round".equals(value) ? Paint.Cap.ROUND : ("square".equals(value) ? Paint.Cap.SQUARE : Paint.Cap.BUTT)));

		value = getStringAttribute(attributes, "stroke-dasharray");

		if ((value != null) && !value.isEmpty())
		{
			values = splitValues(value);

			if ((values != null) && (values.length > 0))
			{
				float[] dashes = new float[values.length];

				for (i = 0; i < values.length; i++)
					dashes[i] = parseFloat(values[i]);

				map.put("stroke-dasharray", dashes);
			}
		}
	}

	/**
	 * Accepts rgb(r,g,b), rgba(r,g,b,a), #rgb shorthand and anything Color.parseColor understands,
	 * such as hex and named colours. Input that none of these match gives 0, fully transparent.
	 */
	public final int parseColor(String value)
	{
		String color;
		Matcher m;
		int result = 0;

		try
		{
			// Lowercased with spaces removed, so "RGB( 1, 2, 3 )" matches the patterns below.
			color = ((value != null) ? value.toLowerCase().replaceAll(" ", "") : null);

			if ((color != null) && color.startsWith("rgb"))
			{
				m = matchPattern(color, "rgb\\((-{0,1}[\\d.]+),(-{0,1}[\\d.]+),(-{0,1}[\\d.]+)\\)");

				if (m != null)
					result = Color.rgb(parseInt(m.group(1)), parseInt(m.group(2)), parseInt(m.group(3)));
				else
				{
					m = matchPattern(color, "rgba\\((-{0,1}[\\d.]+),(-{0,1}[\\d.]+),(-{0,1}[\\d.]+),(-{0,1}[\\d.]+)\\)");

					// Alpha is a 0 to 1 fraction rounded to a byte, e.g. 0.5 gives (int)(127.5 +
					// 0.5) = 128. Channels with decimals are truncated by parseInt.
					if (m != null)
						result = Color.argb((int) (parseFloat(m.group(4)) * 255.0f + 0.5f),
								parseInt(m.group(1)), parseInt(m.group(2)), parseInt(m.group(3)));
				}
			}
			else if ((color != null) && (color.charAt(0) == '#') && (color.length() == 4))
				color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);

			// A four-character #rgb was expanded above by doubling each digit, e.g. #f80 to
			// #ff8800, because Color.parseColor takes only 6- or 8-digit hex.
			return Color.parseColor(color);
		}
		catch (Exception ex)
		{
			// rgb()/rgba() values are not understood by Color.parseColor, so the matched value is returned here
		}

		return result;
	}

	public final float parseFloat(String value)
	{
		return parseFloatOrDefault(value, 0.0f);
	}

	/**
	 * Strips px and deg, then parses strings with a dot as float and others as integer, so "12px"
	 * gives 12.0 and "1.5deg" gives 1.5. Anything unparsable returns _default, including exponent
	 * forms without a dot such as 1e3.
	 */
	public final float parseFloatOrDefault(String value, float _default)
	{
		float result;

		if (value == null)
			return _default;

		try
		{
			value = value.replace("px", "").replace("deg", "");

			if (value.contains("."))
				result = Float.parseFloat(value);
			else
				result = Integer.parseInt(value) * 1.0f;

			return result;
		}
		catch (Exception ex)
		{
			// not a number, use the default
		}

		return _default;
	}

	/**
	 * Strips the same suffixes as parseFloatOrDefault. Decimals truncate toward zero, e.g. "12.7"
	 * gives 12 and "-3.9" gives -3, and failures give 0.
	 */
	public final int parseInt(String value)
	{
		int result;

		if (value == null)
			return 0;

		try
		{
			value = value.replace("px", "").replace("deg", "");

			if (value.contains("."))
				result = (int) Float.parseFloat(value);
			else
				result = Integer.parseInt(value);

			return result;
		}
		catch (Exception ex)
		{
			// not a number, use 0
		}

		return 0;
	}

	/**
	 * Input with a comma loses all spaces and is split on commas; other input has its whitespace
	 * runs collapsed and is split on spaces. E.g. "10, 5" and " 10   5 " both give ["10", "5"].
	 * Null or empty input gives null.
	 */
	public final String[] splitValues(String value)
	{
		return ((value == null) || value.isEmpty()) ? null :
						((!value.contains(",")) ? value.trim().replaceAll("\\s+", " ").split(" ") : value.replaceAll(" ", "").split(","));
	}

	/**
	 * Resolves the URI through the content resolver and hands the stream to parseStream, which
	 * closes it; a missing file or a null argument yields null.
	 */
	public PathGroup parseUri(Context context, Uri uri)
	{
		if ((context == null) || (uri == null))
			return null;

		try
		{
			return parseStream(context.getContentResolver().openInputStream(uri));
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null unless the resulting group passes isValid. Parse errors are printed, and any
	 * items collected before the failure are still checked.
	 */
	public PathGroup parseStream(InputStream stream)
	{
		float dx, dy;
		String viewBox;
		String[] parts;
		Element svg;
		DocumentBuilderFactory factory;
		PathGroup vector = new PathGroup();

		vector.setItems(new ArrayList<PathItem>());

		try
		{
			factory = DocumentBuilderFactory.newInstance();

			// keep external entities from being resolved where the parser supports it
			try
			{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (ParserConfigurationException ex)
			{
				// feature not supported by this parser
			}

			svg = factory.newDocumentBuilder().parse(stream).getDocumentElement();

			dx = 0;
			dy = 0;
			viewBox = svg.getAttribute("viewBox");
			// An absent viewBox comes back from getAttribute as an empty string with a single
			// part, so width/height is used instead. "0 0 24 24" gives origin (0,0) and size 24 x
			// 24.
			parts = (viewBox == null) ? null : viewBox.split(" ");

			if ((parts != null) && (parts.length >= 4))
			{
				dx = parseFloat(parts[0]);
				dy = parseFloat(parts[1]);

				vector.setWidth(parseFloat(parts[2]));
				vector.setHeight(parseFloat(parts[3]));
			}
			else
			{
				if (svg.hasAttribute("width") && svg.hasAttribute("height"))
				{
					// pt and px suffixes are stripped; other units parse to 0 and leave the size
					// to the check at the end.
					vector.setWidth(parseFloat(svg.getAttribute("width").replace("pt", "").replace("px", "")));
					vector.setHeight(parseFloat(svg.getAttribute("height").replace("pt", "").replace("px", "")));
				}
			}

			parseChildNodes(vector.getItems(), svg.getChildNodes(), new HashMap<String, Object>());

			// Shifting every path by the negative viewBox origin puts the viewBox's top-left at
			// (0,0); e.g. with viewBox "10 20 100 100" a point at (10,20) moves to (0,0). This
			// runs after all transforms.
			if ((Math.abs(dx) > 0.0f) || (Math.abs(dy) > 0.0f))
			{
				for (PathItem item : vector.getItems())
					item.getPath().offset(-dx, -dy);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (stream != null)
			{
				try
				{
					stream.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		// When neither viewBox nor width/height gave a size of at least 1, updateBounds is asked
		// to supply it before the validity check.
		if ((vector.getHeight() < 1) || (vector.getWidth() < 1))
			vector.updateBounds();

		return (!vector.isValid() ? null : vector);
	}
}
