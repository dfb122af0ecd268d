// Stand-in for Google Mobile Ads' ResponseInfo: the id of the response that served an ad.
package com.google.android.gms.ads

class ResponseInfo(val responseId: String?)
