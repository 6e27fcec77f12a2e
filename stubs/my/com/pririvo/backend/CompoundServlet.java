// Part of the back-end stand-in (the app's server, which is not here): the compound service, a
// JSON web service apart from the modules. The method is the last part of the path, the request
// a JSON object in the body, the answer a JSON object whose "d" holds the result.
package my.com.pririvo.backend;

import com.google.gson.JsonObject;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import my.com.pririvo.ecoupon.parking.model.beans.GetDataByCarNumberResponse;
import my.com.pririvo.util.JsonUtil;
import my.com.pririvo.util.StreamUtil;

public class CompoundServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /** GetDataByCarNumber: {"no": car number} gives {"d": the car's unpaid compound, or null}. */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!"/GetDataByCarNumber".equals(request.getPathInfo())) {
            response.sendError(404, "No method " + request.getPathInfo());
            return;
        }
        JsonObject body = JsonUtil.fromJson(new String(StreamUtil.getContent(request.getInputStream()), "UTF-8"),
                JsonObject.class);
        GetDataByCarNumberResponse answer = new GetDataByCarNumberResponse();
        synchronized (Store.class) {
            answer.setD(Store.get().compounds.get(body.has("no") ? body.get("no").getAsString().toUpperCase() : null));
        }
        response.setContentType("application/json; charset=UTF-8");
        response.getOutputStream().write(JsonUtil.toJson(answer).getBytes("UTF-8"));
    }
}
