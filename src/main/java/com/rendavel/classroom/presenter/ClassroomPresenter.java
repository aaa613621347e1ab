/*
 * Wraps the classroom's teacher-feedback and lesson HTTP calls and keeps the list of problem types
 * used for issue reports. Construction starts an asynchronous load of those types into a shared
 * list; release() clears it and drops it, and getProblemTypes() or a late response recreates an
 * empty list. The other methods each build a JSON body, post it, and hand the parsed "ent" or
 * "ext" fields to a Kotlin callback. Failures are mostly shown as toasts, though reportIssue
 * reports them through its callback. The static methods need no instance.
 */
package com.rendavel.classroom.presenter;

import android.text.TextUtils;
import android.widget.Toast;

import com.rendavel.classroom.R;
import com.rendavel.classroom.base.helper.NewClassRoomHelper;
import com.rendavel.classroom.helper.ClassServerHelper;
import com.rendavel.classroom.listener.OnReportCompleteCallback;
import com.rendavel.classroom.model.ProblemType;
import com.obvalia.network.HttpTask;
import com.obvalia.talk.baseservice.query.HttpTaskBuilder;
import com.obvalia.talk.baseui.toast.RendavelToastUtils;
import com.obvalia.utils.ContextUtil;


import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 教室内公共模块
 */
public class ClassroomPresenter {

    /**
     * Filled only by the asynchronous response in loadProblemTypes, so it may still be empty right
     * after construction; release() sets it to null.
     */
    private ArrayList<ProblemType> problemTypes = new ArrayList<>();

    /**
     * Starts the problem-type request at once; the list fills in later on the response callback.
     */
    public ClassroomPresenter() {
        load();
    }

    /**
     * Fire-and-forget confirmation: no listener is attached, so the outcome is neither checked nor
     * shown.
     */
    public static void confirmAbsentRecording(Long lessonId) {
        new HttpTaskBuilder("/teacherapi/feedback/applyabsentrecording/confirm")
                .addParam("lessonid", lessonId)
                .execute();
    }

    /**
     * Invokes the callback only when the request succeeded, the callback is non-null and the
     * response data has an "ext" object. A missing "questions" array still gives a callback, with
     * "" from formatAnswers.
     */
    private void dispatchQuestions(Function1<String, Unit> function, HttpTask task) {
        // 将 ext.questions 格式化后回调
        if (task.result.success) {
            JSONObject obj = task.result.data.optJSONObject("ext");
            if (null != function && null != obj) {
                function.invoke(formatAnswers(obj.optJSONArray("questions")));
            }
        }
    }

    /**
     * Reads "ent" -> "items" and appends one key/value pair per object entry. Entries that are not
     * objects are skipped, and nothing is added on failure or when either level is missing.
     */
    private void loadProblemTypes() {
        ClassServerHelper.post("/teacherapi/feedback/report/issue/rtype", new JSONObject(),
                new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask httpTask) {
                        if (httpTask.result.success) {
                            JSONObject ent = httpTask.result.data.optJSONObject("ent");
                            if (null != ent) {
                                JSONArray itemArray = ent.optJSONArray("items");
                                if (null != itemArray) {
                                    for (int j = 0; j < itemArray.length(); ++j) {
                                        // The variable ent is reused here to hold each item, which
                                        // is safe because "items" was already read from the outer
                                        // object.
                                        ent = itemArray.optJSONObject(j);
                                        if (null != ent) {
                                            // Covers a response that arrives after release() has
                                            // set the list to null; the list is recreated rather
                                            // than throwing.
                                            if (null == problemTypes) {
                                                problemTypes = new ArrayList<>();
                                            }
                                            problemTypes.add(new ProblemType(ent.optString("key"), ent.optString("value")));
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Posts one operation-log record and ignores the response. "kid" is added only when the shared
     * helper value is positive, and "content" only when it is non-empty.
     */
    public static void uploadOperationLog(long uid, long lessonId, long roomId,
                                          String role, int optypeId, String content) {
        JSONObject postData = new JSONObject();
        try {
            if (NewClassRoomHelper.kid > 0) {
                postData.put("kid", NewClassRoomHelper.kid);
            }
            postData.put("uid", uid);
            postData.put("lessonid", lessonId);
            postData.put("roomid", roomId);
            postData.put("role", role);
            postData.put("optypeid", optypeId);
            if (!TextUtils.isEmpty(content)) {
                postData.put("content", content);
            }
        } catch (Throwable throwable) {
        }
        // Any exception from building the body is swallowed above, so the post is still sent with
        // whatever fields were added before it.
        ClassServerHelper.post("/rtc/rtcoplog/rtcoperationlog", postData,
                task -> {
                });
    }

    /**
     * Builds a numbered "n.qname:answer" line per entry, for example [{qname:"Q",answer:"A"}]
     * gives "1.Q:A\n". Null input gives "".
     */
    public String formatAnswers(JSONArray answers) {
        if (null == answers) {
            return "";
        }

        StringBuilder s = new StringBuilder();

        for (int i = 0; i < answers.length(); i++) {
            try {
                String answer = answers.getJSONObject(i).optString("answer", "");
                // Answers over 100 characters get a blank line before their entry, so a
                // 150-character answer yields "\n1.Q:<answer>\n".
                if (answer.length() > 100) {
                    s.append("\n");
                }
                s.append(i + 1);
                s.append(".");
                s.append(answers.getJSONObject(i).optString("qname", ""));
                s.append(":");
                s.append(answer);
                s.append("\n");
            } catch (Exception e) {
                // A non-object element is logged and skipped, but numbering still uses i + 1, so
                // the numbers after it have a gap.
                e.printStackTrace();
            }
        }

        return s.toString();
    }

    /**
     * Posts lesson, student, teacher, room and the problem text. The post call sits inside the
     * try, so a failure while building the body sends nothing.
     */
    public void submitFeedback(final long studentId, final long roomId, final long lessonId,
                               final long teacherId, final String problem, String answers) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("lessonid", lessonId);
            postData.put("stuid", studentId);
            postData.put("teaid", teacherId);
            postData.put("roomid", roomId);
            postData.put("problem", problem);

            ClassServerHelper.post("/teacherapi/feedback/up", postData,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask httpTask) {
                            if (httpTask.result.success) {
                                JSONObject ent = httpTask.result.data.optJSONObject("ent");
                                // The success toast needs an "ent" object in the response, but the
                                // operation log below is uploaded on any successful result.
                                if (ent != null) {
                                    RendavelToastUtils.INSTANCE.showLENGTH_LONG(R.string.classroom_feedback_success);
                                }

                                // Logs the student id in the uid field together with the problem
                                // text as content.
                                uploadOperationLog(studentId, lessonId, roomId, "学生", 0x35, problem);
                            } else {
                                RendavelToastUtils.INSTANCE.showLENGTH_LONG(
                                        httpTask.result.errorMessage());
                            }
                        }
                    });
        } catch (JSONException e) {
        }
    }

    /**
     * Never returns null: recreates an empty list after release(), so callers can add to or
     * iterate the result directly.
     */
    public ArrayList<ProblemType> getProblemTypes() {
        if (null == problemTypes) {
            problemTypes = new ArrayList<>();
        }
        return problemTypes;
    }

    /**
     * Reports the follow info for an owner and lesson. The callback receives the owner it was
     * given plus the "cn", "isfollow" and "uid" fields from the response.
     */
    public void fetchTogetherInfo(long owner, long lessonId, Function4<Long, Integer, Boolean, Long, Unit> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("owner", owner);
            data.put("lessonid", lessonId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ClassServerHelper.post("/ugc/curriculum/section/together/info", data, task -> {
            if (task.result.success) {
                JSONObject entObj = task.result.data.optJSONObject("ent");
                // A missing "ent" becomes an empty object, so the callback still runs with 0,
                // false and 0 rather than being skipped.
                if (entObj == null) {
                    entObj = new JSONObject();
                }
                if (callback != null) {
                    callback.invoke(owner, entObj.optInt("cn"), entObj.optBoolean("isfollow"), entObj.optLong("uid"));
                }
            } else {
                // Uses the application context, so the short toast does not depend on any activity
                // being alive.
                Toast.makeText(ContextUtil.getContext(),
                        task.result.errorMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the hold tip for a lesson and delivers the formatted questions through
     * dispatchQuestions.
     */
    public void fetchHoldTip(long lessonId, Function1<String, Unit> function) {
        JSONObject data = new JSONObject();
        try {
            data.put("lessonid", lessonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClassServerHelper.post("/ugc/curriculum/classroom/hold/tip/get", data, task -> dispatchQuestions(function, task));
    }

    /**
     * The lesson's teacher nickname, from the lesson detail ("ent" -> "teacher" -> "nickname"); the
     * callback runs only on success, with "" when the detail names no teacher.
     */
    public void fetchTeacherName(long lessonId, Function1<String, Unit> function) {
        JSONObject data = new JSONObject();
        try {
            data.put("lessonid", lessonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ClassServerHelper.post("/ugc/curriculum/classroom/lesson/detail", data, task -> {
            if (task.result.success && function != null) {
                JSONObject ent = task.result.data.optJSONObject("ent");
                JSONObject teacher = ent == null ? null : ent.optJSONObject("teacher");
                function.invoke(teacher == null ? "" : teacher.optString("nickname"));
            }
        });
    }

    /**
     * Sends the student id under "id", the problem under "remark" and the type under "rtype".
     * "url" carries instituteId only when it is non-empty. Failures reach the callback with the
     * server's error message; a body-building exception skips the request silently.
     */
    public void reportIssue(long lessonId, long secId, long studentId, long teacherId, String problem, String type, String instituteId, OnReportCompleteCallback callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("lessonid", lessonId);
            data.put("secid", secId);
            data.put("teaid", teacherId);
            data.put("id", studentId);
            data.put("remark", problem);
            data.put("rtype", type);
            if (!TextUtils.isEmpty(instituteId)) {
                data.put("url", instituteId);
            }

            ClassServerHelper.post("/teacherapi/feedback/report/issue", data, (task) -> {
                if (task.result.success) {
                    if (callback != null) {
                        callback.onReportSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onReportFailed(task.result.errorMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calling this again issues another request whose items are appended to the current list.
     */
    public void load() {
        loadProblemTypes();
    }

    /**
     * Afterwards problemTypes is null until getProblemTypes() or a late load response recreates
     * it.
     */
    public void release() {
        problemTypes.clear();
        problemTypes = null;
    }

    /**
     * @param level 等级
     */
    public void changeLevel(long stuId, long lessonId, int level, final Function0<Unit> function) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("level", level);
            dataJson.put("stuid", stuId);
            dataJson.put("lessonid", lessonId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback runs only on success; failures show the server error as a long toast
        // instead.
        ClassServerHelper.post("/ugc/curriculum/classroom/lesson/chg", dataJson, (task) -> {
            if (task.result.success) {
                if (null != function) {
                    function.invoke();
                }
            } else {
                RendavelToastUtils.INSTANCE.showLENGTH_LONG(task.result.errorMessage());
            }
        });
    }
}
