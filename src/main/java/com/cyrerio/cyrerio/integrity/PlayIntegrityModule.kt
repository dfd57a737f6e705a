/*
 * Exposes the Play Integrity standard API to JavaScript through two flows. prepare caches a token
 * provider for one cloud project number, and requestToken uses it to request tokens for
 * caller-supplied hashes. requestStartupToken runs its own prepare-and-request chain with a fixed
 * hash and caches the resulting Task, so later calls share its outcome. State is read and written
 * on the UI thread, where Play services Task listeners also run by default. reject maps errors to
 * codes and drops a cached provider reported as invalid.
 */
package com.cyrerio.cyrerio.integrity

import android.util.Base64
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.UiThreadUtil
import com.facebook.react.bridge.WritableMap
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityException
import com.google.android.play.core.integrity.StandardIntegrityManager
import java.security.SecureRandom

class PlayIntegrityModule(context: ReactApplicationContext) :
  ReactContextBaseJavaModule(context) {
  private val manager: StandardIntegrityManager = IntegrityManagerFactory.createStandard(context.applicationContext)
  private var tokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null
  /**
   * Lets a repeated prepare for the same number resolve at once.
   */
  private var preparedProjectNumber: Long? = null
  /**
   * Concurrent prepare calls are rejected, not queued.
   */
  private var isPreparing = false
  /**
   * Cached after the first call, failures included; later calls with another project number still
   * get this Task.
   */
  private var startupRequest: Task<StartupIntegrityToken>? = null

  override fun getName(): String = "PlayIntegrityModule"

  @ReactMethod
  fun prepare(cloudProjectNumber: String, promise: Promise) {
    // For example "12abc" parses to null and "0" fails the positive check; both are rejected.
    val projectNumber = cloudProjectNumber.toLongOrNull()
    if (projectNumber == null || projectNumber <= 0L) {
      promise.reject("INVALID_PROJECT_NUMBER", "프로젝트 번호를 확인해 주세요.")
      return
    }
    UiThreadUtil.runOnUiThread {
      if (isPreparing) {
        promise.reject("PREPARE_IN_PROGRESS", "무결성 검사 준비 중입니다.")
        return@runOnUiThread
      }
      if (tokenProvider != null && preparedProjectNumber == projectNumber) {
        promise.resolve(null)
        return@runOnUiThread
      }
      isPreparing = true
      // Cleared first so requestToken reports NOT_PREPARED during preparation instead of using the
      // old provider.
      tokenProvider = null
      preparedProjectNumber = null
      try {
        val request = StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
          .setCloudProjectNumber(projectNumber).build()
        manager.prepareIntegrityToken(request).addOnSuccessListener { provider ->
          tokenProvider = provider
          preparedProjectNumber = projectNumber
          isPreparing = false
          promise.resolve(null)
        }.addOnFailureListener { error ->
          isPreparing = false
          reject(promise, error)
        }
      } catch (error: Exception) {
        isPreparing = false
        reject(promise, error)
      }
    }
  }

  @ReactMethod
  fun requestToken(requestHash: String, promise: Promise) {
    // Limit is in UTF-8 bytes: 200 Hangul characters take 600 bytes and are rejected.
    if (requestHash.isBlank() || requestHash.toByteArray(Charsets.UTF_8).size > 500) {
      promise.reject("INVALID_REQUEST_HASH", "요청 해시를 확인해 주세요.")
      return
    }
    UiThreadUtil.runOnUiThread {
      // Captured locally so reject can tell whether the failing provider is still the cached one.
      val provider = tokenProvider
      if (provider == null) {
        promise.reject("NOT_PREPARED", "prepare()를 먼저 완료해 주세요.")
        return@runOnUiThread
      }
      try {
        val request = StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
          .setRequestHash(requestHash).build()
        provider.request(request).addOnSuccessListener { response ->
          promise.resolve(response.token())
        }.addOnFailureListener { error ->
          reject(promise, error, provider)
        }
      } catch (error: Exception) {
        reject(promise, error, provider)
      }
    }
  }

  @ReactMethod
  fun requestStartupToken(cloudProjectNumber: String, promise: Promise) {
    val projectNumber = cloudProjectNumber.toLongOrNull()
    if (projectNumber == null || projectNumber <= 0L) {
      promise.reject("INVALID_PROJECT_NUMBER", "프로젝트 번호를 확인해 주세요.")
      return
    }
    UiThreadUtil.runOnUiThread {
      // A Task that has already completed still calls newly added listeners, so every caller
      // receives the first outcome.
      val request = startupRequest ?: createStartupRequest(projectNumber).also {
        startupRequest = it
      }
      request.addOnCompleteListener { task ->
        if (task.isSuccessful) {
          val token = task.result
          val result: WritableMap = Arguments.createMap()
          result.putString("token", token.token)
          result.putString("requestId", token.requestId)
          result.putString("requestHash", token.requestHash)
          promise.resolve(result)
        } else {
          reject(
            promise,
            task.exception ?: IllegalStateException("무결성 검사 요청이 취소되었습니다.")
          )
        }
      }
    }
  }

  private fun createStartupRequest(
    cloudProjectNumber: Long,
    retryWithNewProvider: Boolean = true
  ): Task<StartupIntegrityToken> {
    return try {
      // 16 random bytes in unpadded URL-safe Base64 give a 22-character id.
      val requestIdBytes = ByteArray(STARTUP_REQUEST_ID_BYTES)
      SecureRandom().nextBytes(requestIdBytes)
      val requestId = Base64.encodeToString(requestIdBytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
      val prepareRequest = StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
        .setCloudProjectNumber(cloudProjectNumber).build()
      val tokenRequest = StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
        .setRequestHash(STARTUP_HASH).build()
      manager.prepareIntegrityToken(prepareRequest).onSuccessTask { provider ->
        provider.request(tokenRequest).onSuccessTask { response ->
          Tasks.forResult(
            StartupIntegrityToken(response.token(), requestId, STARTUP_HASH)
          )
        }
      }.continueWithTask { task ->
        // An invalid provider is retried once with a freshly prepared one.
        val errorCode = (task.exception as? StandardIntegrityException)?.errorCode
        // The retry passes false, so there are at most two attempts, and the retry creates a new
        // requestId.
        if (retryWithNewProvider && errorCode == PROVIDER_INVALID_ERROR_CODE) {
          createStartupRequest(cloudProjectNumber, retryWithNewProvider = false)
        } else {
          task
        }
      }
    } catch (error: Exception) {
      // A synchronous failure becomes a failed Task, which is then cached like any other result.
      Tasks.forException(error)
    }
  }

  private fun reject(
    promise: Promise,
    error: Exception,
    failedProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null
  ) {
    val errorCode = (error as? StandardIntegrityException)?.errorCode
    val code = when {
      errorCode == PROVIDER_INVALID_ERROR_CODE -> {
        // Cleared only if the cache still holds the failing provider, so a newer provider from
        // prepare survives.
        if (failedProvider != null && tokenProvider === failedProvider) {
          tokenProvider = null
          preparedProjectNumber = null
        }
        "PROVIDER_INVALID"
      }
      // For example an error code of -3 yields PLAY_INTEGRITY_-3.
      errorCode != null -> "PLAY_INTEGRITY_$errorCode"
      else -> "PLAY_INTEGRITY_ERROR"
    }
    promise.reject(code, error.message ?: "무결성 검사 요청에 실패했습니다.", error)
  }

  private data class StartupIntegrityToken(
    val token: String,
    val requestId: String,
    val requestHash: String
  )

  private companion object {
    const val PROVIDER_INVALID_ERROR_CODE = -19
    const val STARTUP_REQUEST_ID_BYTES = 16
    /**
     * Sent as the request hash of every startup token and returned as requestHash.
     */
    const val STARTUP_HASH: String = "f8c3ff776959cc6675f04faf7726f5507b3a5f47a8e770b41605541b63490eb2"
  }
}
