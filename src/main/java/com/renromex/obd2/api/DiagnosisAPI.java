/*
 * Retrofit service that POSTs a DiagnosisRequest body to the full URL passed in, since @POST names
 * no path.
 */
package com.renromex.obd2.api;

import diagnosis.DiagnosisRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DiagnosisAPI {

    @POST
    Call<Object> sendDiagnosis(@Url String url, @Body DiagnosisRequest request);
}
