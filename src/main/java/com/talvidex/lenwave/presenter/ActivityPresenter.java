/*
 * Sends activity-related requests to the server and reports the outcomes to a single
 * ActivityCallback. Each public method builds an ApiRequest for an endpoint path through
 * createRequest, adds its parameters as strings and attaches an ApiCallback. That callback's
 * parseResult turns the raw response into a typed ResultEntity with a Gson helper, and the method
 * then posts the request. The listener is read from the callback field when a response arrives and
 * is null-checked, so results that arrive while no listener is set are dropped. The two timeline
 * loaders send a JSON body through postJson; the other methods use parameters added one by one.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;

import com.baidu.location.Address;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.json.GsonProvider;
import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.core.location.LocationService2;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.entities.ActivityEntity;
import com.talvidex.lenwave.entities.AttendanceEntity;
import com.talvidex.lenwave.entities.ResultEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.List;

public class ActivityPresenter extends BasePresenter {

    /**
     * One listener is shared by every request. The anonymous callbacks read this field when a
     * response arrives, so replacing it sends results of requests already in flight to the new
     * listener.
     */
    private ActivityCallback callback;

    public ActivityPresenter(Context context) {
        super(context);
    }

    /**
     * Deletes an activity. The parsed string result only signals success, and its Data is never
     * read.
     */
    public void deleteActivity(int activityId) {
        ApiRequest request = createRequest("Activity/Delete");
        // Ids are sent as decimal strings, so 42 becomes "42".
        request.addParam("Activity_Id", activityId + "");
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> result) {
                if (callback != null) {
                    callback.onDeleted();
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseStringResult(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Loads the user's own attended-activity list. direction is captured as final so the same
     * value is echoed to onMyTimelineLoaded, which lets the caller match the list to its request.
     * Failures are ignored, so the listener hears nothing on error.
     */
    public void loadMyAttendTimeline(int activityId, final int direction) {
        ApiRequest request = createRequest("Activity/MyAttendTimeline");
        request.addParam("Activity_Id", activityId + "");
        request.addParam("Direction", direction + "");
        request.setCallback(new ApiRequest.ApiCallback<List<ActivityEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<ActivityEntity>> result) {
                if (callback != null) {
                    callback.onMyTimelineLoaded(result.Data, direction);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseTimeline(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
            }
        });
        request.post();
    }

    /**
     * state is echoed to onStateChanged only after the server reports success, so the caller can
     * update without reading the response body.
     */
    public void changeState(int activityId, final int state) {
        ApiRequest request = createRequest("Activity/ChangeState");
        request.addParam("Activity_Id", activityId + "");
        request.addParam("State", state + "");
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> result) {
                if (callback != null) {
                    callback.onStateChanged(state);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseStringResult(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Posts every editable field of entity. Numbers and booleans become strings by concatenation,
     * so a true flag is sent as "true".
     */
    public void editActivity(ActivityEntity entity, boolean newPhoto) {
        ApiRequest request = createRequest("Activity/Edit");

        // The image path is sent only when newPhoto is set. A missing file is printed and the edit
        // is still posted without it.
        try {
            if (newPhoto) {
                request.addParam("File", new File(entity.getActivity_ImageUrl()));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        request.addParam("Activity_Id", entity.getActivity_Id() + "");
        request.addParam("Activity_Title", entity.getActivity_Title());
        request.addParam("Activity_State", entity.getActivity_State() + "");
        request.addParam("Activity_AddressLine", entity.getActivity_AddressLine());
        request.addParam("Activity_Type", entity.getActivity_Type() + "");
        // All three dates (start, end and enrollment close) pass through
        // DateUtils.formatFullDateTime, so they reach the server in one text format.
        request.addParam("Activity_StartTime", DateUtils.formatFullDateTime(entity.getActivity_StartTime()));
        request.addParam("Activity_EndTime", DateUtils.formatFullDateTime(entity.getActivity_EndTime()));
        request.addParam("Activity_Content", entity.getActivity_Content());

        // City and province come from the location service at call time, not from entity. They are
        // left out when no address is known.
        Address address =
				LocationService2.getInstance(context).getAddress();
        if (address != null) {
            request.addParam("Activity_City", address.city);
            request.addParam("Activity_Province", address.province);
        }

        request.addParam("Activity_LimitOfPerson", entity.getActivity_LimitOfPerson() + "");
        request.addParam("Activity_EnrollClosedDate", DateUtils.formatFullDateTime(entity.getActivity_EnrollClosedDate()));
        request.addParam("Activity_RequiredAudit", entity.isActivity_RequiredAudit() + "");
        request.addParam("Activity_RequiredPhone", entity.isActivity_RequiredPhone() + "");
        request.addParam("Activity_Scope", entity.getActivity_Scope() + "");
        request.addParam("Activity_Charge", entity.getActivity_Charge() + "");

        request.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> result) {
                if (callback != null) {
                    // Data is unboxed into the int parameter of onEdited, so a success response
                    // must carry a non-null integer.
                    callback.onEdited(result.Data);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseInteger(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Withdraws the current user's application and reports only success, through onCancelled.
     */
    public void cancelApply(int activityId) {
        ApiRequest request = createRequest("Activity/CancelApply");
        request.addParam("Activity_Id", activityId + "");
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> result) {
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseStringResult(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Fetches one activity and passes the parsed entity to onActivityLoaded. Failures reach no
     * listener method.
     */
    public void getActivity(int activityId) {
        ApiRequest request = createRequest("Activity/Get");
        request.addParam("Activity_Id", activityId + "");
        request.setCallback(new ApiRequest.ApiCallback<ActivityEntity>() {
            @Override
            public void onSuccess(ResultEntity<ActivityEntity> result) {
                if (callback != null) {
                    callback.onActivityLoaded(result.Data);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseActivity(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
            }
        });
        request.post();
    }

    /**
     * Loads attendance records. direction is echoed back as in loadMyAttendTimeline, and failures
     * are ignored.
     */
    public void getMembers(int activityId, final int direction) {
        ApiRequest request = createRequest("Activity/GetMembers");
        request.addParam("Activity_Id", activityId + "");
        request.addParam("Direction", direction + "");
        request.setCallback(new ApiRequest.ApiCallback<List<AttendanceEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<AttendanceEntity>> result) {
                if (callback != null) {
                    callback.onMembersLoaded(result.Data, direction);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseAttendances(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
            }
        });
        request.post();
    }

    /**
     * The server identifies the member by user name. The listener gets back the same attendance
     * object that was passed in, so the caller can remove it from its own list.
     */
    public void removeUser(ActivityEntity entity, final AttendanceEntity attendance) {
        ApiRequest request = createRequest("Activity/RemoveUser");
        request.addParam("Activity_Id", entity.getActivity_Id() + "");
        request.addParam("User_Name", attendance.getUser().getUser_UserName());
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> result) {
                if (callback != null) {
                    callback.onUserRemoved(attendance);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseStringResult(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Leaves the activity as the current user; success is reported through onExited.
     */
    public void exitActivity(int activityId) {
        ApiRequest request = createRequest("Activity/Exit");
        request.addParam("Activity_Id", activityId + "");
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            @Override
            public void onSuccess(ResultEntity<String> result) {
                if (callback != null) {
                    callback.onExited();
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseStringResult(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Sends an approval decision for one attendance. result is both the posted Result value and
     * the value echoed to onAttendanceApproved.
     */
    public void approveAttendance(final AttendanceEntity attendance, final int result, String reason) {
        ApiRequest request = createRequest("Activity/Approval");
        request.addParam("Attendance_Id", attendance.getAttendance_Id() + "");
        request.addParam("Result", "" + result);
        request.addParam("Reson", reason);
        request.setCallback(new ApiRequest.ApiCallback<String>() {
            // The success parameter is named response so that the captured int result stays in
            // scope for the listener call.
            @Override
            public void onSuccess(ResultEntity<String> response) {
                if (callback != null) {
                    callback.onAttendanceApproved(attendance, result);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseStringResult(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * response is posted as Note and mobilePhone as Phone. The integer returned by the server is
     * passed to onApplied.
     */
    public void applyActivity(int activityId, String mobilePhone, String response) {
        ApiRequest request = createRequest("Activity/Apply");
        request.addParam("Activity_Id", activityId + "");
        request.addParam("Note", response);
        request.addParam("Phone", mobilePhone);
        request.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> result) {
                if (callback != null) {
                    callback.onApplied(result.Data);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseInteger(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Creates an activity with the same fields as editActivity except Activity_Id, and always
     * attaches the image path. It reports the integer returned by the server through onEdited.
     */
    public void addActivity(ActivityEntity entity) {
        ApiRequest request = createRequest("Activity/Add");

        // A missing image file is printed, and the request continues without the File parameter.
        try {
            request.addParam("File", new File(entity.getActivity_ImageUrl()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        request.addParam("Activity_Title", entity.getActivity_Title());
        request.addParam("Activity_State", entity.getActivity_State() + "");
        request.addParam("Activity_AddressLine", entity.getActivity_AddressLine());
        request.addParam("Activity_Type", entity.getActivity_Type() + "");
        request.addParam("Activity_StartTime", DateUtils.formatFullDateTime(entity.getActivity_StartTime()));
        request.addParam("Activity_EndTime", DateUtils.formatFullDateTime(entity.getActivity_EndTime()));
        request.addParam("Activity_Content", entity.getActivity_Content());

        // Uses the same location lookup as editActivity: city and province are sent only when an
        // address is available.
        Address address = LocationService2.getInstance(context).getAddress();
        if (address != null) {
            request.addParam("Activity_City", address.city);
            request.addParam("Activity_Province", address.province);
        }

        request.addParam("Activity_LimitOfPerson", entity.getActivity_LimitOfPerson() + "");
        request.addParam("Activity_EnrollClosedDate", DateUtils.formatFullDateTime(entity.getActivity_EnrollClosedDate()));
        request.addParam("Activity_RequiredAudit", entity.isActivity_RequiredAudit() + "");
        request.addParam("Activity_RequiredPhone", entity.isActivity_RequiredPhone() + "");
        request.addParam("Activity_Scope", entity.getActivity_Scope() + "");
        request.addParam("Activity_Charge", entity.getActivity_Charge() + "");

        request.setCallback(new ApiRequest.ApiCallback<Integer>() {
            @Override
            public void onSuccess(ResultEntity<Integer> result) {
                if (callback != null) {
                    callback.onEdited(result.Data);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseInteger(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
        request.post();
    }

    /**
     * Loads the general timeline with Activity_Category 0, optionally limited to a city. The
     * results and direction go to onTimelineLoaded, and failures are ignored.
     */
    public void loadTimeline(final int activityId, final int direction, String cityName) {
        ApiRequest request = createRequest("Activity/Timeline");
        GetActivityPostParams params = new GetActivityPostParams();
        params.Activity_Id = activityId;
        params.Direction = direction;
        params.Activity_Category = 0;
        // A null or empty city name leaves City null.
        if (cityName != null && !cityName.equals("")) {
            params.City = cityName;
        }

        request.setCallback(new ApiRequest.ApiCallback<List<ActivityEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<ActivityEntity>> result) {
                if (callback != null) {
                    callback.onTimelineLoaded(result.Data, direction);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseTimeline(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
            }
        });
        // An UnsupportedEncodingException from postJson is only printed here and is not passed to
        // the listener.
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request as loadTimeline, but with Activity_Category 1 and no city. Both
     * loaders report through onTimelineLoaded with the same kind of arguments.
     */
    public void loadTimelineByCategory(final int activityId, final int direction) {
        ApiRequest request = createRequest("Activity/Timeline");
        GetActivityPostParams params = new GetActivityPostParams();
        params.Activity_Id = activityId;
        params.Direction = direction;
        params.Activity_Category = 1;

        request.setCallback(new ApiRequest.ApiCallback<List<ActivityEntity>>() {
            @Override
            public void onSuccess(ResultEntity<List<ActivityEntity>> result) {
                if (callback != null) {
                    callback.onTimelineLoaded(result.Data, direction);
                }
            }

            @Override
            public ResultEntity parseResult(String responseString) {
                return parseTimeline(responseString);
            }

            @Override
            public void onFailure(Throwable error, int status, String message) {
            }
        });
        try {
            request.postJson(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The anonymous TypeToken subclass keeps the full generic type, so Gson builds ActivityEntity
     * elements inside the list instead of generic maps.
     */
    private ResultEntity<List<ActivityEntity>> parseTimeline(String responseString) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<List<ActivityEntity>>>() {
        }.getType();
        return gson.fromJson(responseString, type);
    }

    /**
     * Set this before issuing requests, because responses that arrive while it is null are
     * discarded.
     */
    public void setCallback(ActivityCallback callback) {
        this.callback = callback;
    }

    /**
     * Used by edit, add and apply, whose listeners take the integer Data.
     */
    private ResultEntity<Integer> parseInteger(String responseString) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<Integer>>() {
        }.getType();
        return gson.fromJson(responseString, type);
    }

    /**
     * Parses the member list for getMembers, using the same TypeToken approach.
     */
    private ResultEntity<List<AttendanceEntity>> parseAttendances(String responseString) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<List<AttendanceEntity>>>() {
        }.getType();
        return gson.fromJson(responseString, type);
    }

    /**
     * Parses the single entity for getActivity.
     */
    private ResultEntity<ActivityEntity> parseActivity(String responseString) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<ActivityEntity>>() {
        }.getType();
        return gson.fromJson(responseString, type);
    }

    /**
     * Body for Activity/Timeline, filled by both loaders. Activity_Category is 0 from loadTimeline
     * and 1 from loadTimelineByCategory, and City stays null unless loadTimeline sets it. As an
     * inner class, each instance also holds a reference to the presenter.
     */
    class GetActivityPostParams implements HttpForm {
        public int Activity_Id;
        public int Direction;
        public int Activity_Category;
        public String City;
    }

    /**
     * Overrides the base presenter's version for endpoints whose Data is a plain string. Callers
     * use it only to confirm success.
     */
    @Override
    protected ResultEntity<String> parseStringResult(String responseString) {
        Gson gson = GsonProvider.getGson();
        Type type = new TypeToken<ResultEntity<String>>() {
        }.getType();
        return gson.fromJson(responseString, type);
    }

    /**
     * Receives every outcome for the view. Only the methods that change data report failures
     * through onError with the server message; the loaders stay silent on failure.
     */
    public interface ActivityCallback {
        void onExited();

        /**
         * Called with the integer from both the Activity/Edit and the Activity/Add responses.
         */
        void onEdited(int activityId);

        void onActivityLoaded(ActivityEntity activity);

        void onUserRemoved(AttendanceEntity attendance);

        /**
         * result is the same value that approveAttendance posted.
         */
        void onAttendanceApproved(AttendanceEntity attendance, int result);

        void onError(String message);

        /**
         * direction is the value that was passed to the loader call.
         */
        void onTimelineLoaded(List<ActivityEntity> activities, int direction);

        void onCancelled();

        void onStateChanged(int state);

        void onMembersLoaded(List<AttendanceEntity> members, int direction);

        void onDeleted();

        void onApplied(int activityId);

        void onMyTimelineLoaded(List<ActivityEntity> activities, int direction);
    }
}
