/*
 * Maps one venue JSON object onto a VocVenue, copying up to eleven optional keys as strings. The
 * keys are name, address, lat, lng, tel, cate, area, id, price, rate and type.
 */
package cn.com.elrotor.cs.parsers;

import cn.com.elrotor.cs.types.VocVenue;

import org.json.JSONException;
import org.json.JSONObject;

public class VocVenueParser extends AbstractParser<VocVenue>
{

    public VocVenue parse(JSONObject json) throws JSONException
    {
        VocVenue response = new VocVenue();

        // Each key is applied only when present, and a value getString rejects throws
        // JSONException out of parse.
        if (json.has("name"))
        {
            response.setName(json.getString("name"));
        }
        if (json.has("address"))
        {
            response.setAddress(json.getString("address"));
        }
        // lat and lng stay strings, so any map or distance use must parse them, and nothing here
        // checks their range.
        if (json.has("lat"))
        {
            response.setLat(json.getString("lat"));
        }
        if (json.has("lng"))
        {
            response.setLng(json.getString("lng"));
        }
        if (json.has("tel"))
        {
            response.setTel(json.getString("tel"));
        }
        if (json.has("cate"))
        {
            response.setCate(json.getString("cate"));
        }
        if (json.has("area"))
        {
            response.setArea(json.getString("area"));
        }
        // The venue's id key is stored through setVid.
        if (json.has("id"))
        {
            response.setVid(json.getString("id"));
        }
        if (json.has("price"))
        {
            response.setPrice(json.getString("price"));
        }
        // price and rate are kept as raw strings with no numeric conversion.
        if (json.has("rate"))
        {
            response.setRate(json.getString("rate"));
        }
        if (json.has("type"))
        {
            response.setType(json.getString("type"));
        }
        return response;
    }

}
