/*
 * Groups helpers for a vault client: builders for Material views, an HTTP client for the vault
 * API, Android Keystore key management, biometric helpers and coroutine-start shims. Every network
 * call here goes through sendApiRequest. When the shared deviceInfo is set, it signs the request
 * with the device EC key from getOrCreateSigningKey; otherwise it sends the bearer token.
 * createVaultItem, fetchAccountInfo and fetchDeviceList build on it and map the JSON to model
 * objects. The view builders share dpToPx, dpToPxFloat and createTextView, so sizes scale with
 * screen density. The compatibility helpers keep process-wide flags in the companion, so an API
 * found missing through NoSuchMethodError is not tried again.
 */
package vault.util

import au.com.alleza.EditItemActivity
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.devices.AppColors
import app.devices.ClickDispatcher
import app.vault.ApiException
import app.vault.DeviceAuth
import app.vault.DeviceInfo
import app.vault.KdfConfig
import app.vault.RemoteAccount
import app.vault.VaultCrypto
import app.vault.VaultItem
import androidx.biometric.BiometricPrompt.CryptoObject as BiometricCrypto
import dispatch.DispatchedResume
import dispatch.ScopedTask
import future.ListenerNode
import future.PendingFuture
import future.WaiterNode
import jobs.CompletionFailure
import jobs.CoroutineJob
import jobs.IncompleteBox
import jobs.JobStateMarkers
import keygen.KeyGenCompat
import prompt.CryptoObjectCompat
import prompt.IdentityCryptoCompat
import androidx.biometric.BiometricPrompt.AuthenticationResult as PromptState
import androidx.core.content.ContextCompat as DrawableLoader
import viewcompat.ViewGroupHelper
import viewcompat.ViewUtilsCompat
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.PersistableBundle
import android.os.Trace
import android.security.identity.IdentityCredential
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.text.InputType
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.InvalidAlgorithmParameterException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.Signature
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.security.spec.ECGenParameterSpec
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.ArrayList
import java.util.Base64
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import org.json.JSONArray
import org.json.JSONObject
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Instance members mix abstract hooks, no-op callbacks and view compatibility helpers. The helpers
 * read and write the companion's static fields, so their cached state is shared by every instance.
 */
abstract class VaultUtils {

    /**
     * Subclasses implement these hooks; nothing in this class calls them.
     */
    abstract fun onAuthCompleted(waiter: WaiterNode?, next: WaiterNode?)

    abstract fun onAuthFailed(waiter: WaiterNode, thread: Thread)

    /**
     * Tries ViewUtilsCompat.setTransitionAlpha first. The first NoSuchMethodError clears the
     * shared alphaApiAvailable flag, and from then on both this method and getViewAlphaCompat go
     * straight to View.alpha for the rest of the process.
     */
    fun setViewAlphaCompat(view: View, alpha: Float) {
        if (alphaApiAvailable) {
            try {
                ViewUtilsCompat.setTransitionAlpha(view, alpha)
                return
            } catch (e: NoSuchMethodError) {
                alphaApiAvailable = false
            }
        }
        view.alpha = alpha
    }

    // Writes the visibility bits of View.mViewFlags through reflection
    fun setViewFlagsCompat(view: View, flags: Int) {
        // The reflective lookup runs only once per process. viewFlagsFetched is set even when the
        // field is missing, which leaves mViewFlagsField null so later calls write nothing.
        if (!viewFlagsFetched) {
            try {
                mViewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                mViewFlagsField!!.isAccessible = true
            } catch (e: NoSuchFieldException) {
                Log.i("ViewUtilsApi19", "fetchViewFlagsField: ")
            }
            viewFlagsFetched = true
        }
        mViewFlagsField?.let {
            try {
                // Clears the bits of mask 12 and ORs in flags, keeping every other bit. Example:
                // current 0x1C with flags 4 gives 0x1C and not 12 = 0x10, then 0x10 or 4 = 0x14.
                // flags itself is not masked, so any bit outside 12 in it is set too. An
                // IllegalAccessException leaves the view unchanged.
                val current = it.getInt(view)
                mViewFlagsField!!.setInt(view, current and 12.inv() or flags)
            } catch (e: IllegalAccessException) {
            }
        }
    }

    /**
     * Abstract operations on a PendingFuture. Their behaviour lives entirely in subclasses; this
     * class gives no default and never calls them.
     */
    abstract fun isSupportedRequest(target: PendingFuture, listener: ListenerNode): Boolean

    abstract fun dispatchRequest(target: PendingFuture, expected: Any?, update: Any?): Boolean

    abstract fun applyChange(
        target: PendingFuture,
        expected: WaiterNode?,
        update: WaiterNode?
    ): Boolean

    /**
     * Mirrors setViewAlphaCompat on the same shared flag, so a failure found by either method
     * sends both to View.alpha.
     */
    fun getViewAlphaCompat(view: View): Float {
        if (alphaApiAvailable) {
            try {
                return ViewUtilsCompat.getTransitionAlpha(view)
            } catch (e: NoSuchMethodError) {
                alphaApiAvailable = false
            }
        }
        return view.alpha
    }

    /**
     * Both callbacks do nothing by default; subclasses override only the ones they need.
     */
    open fun onTitleChanged(sequence: CharSequence) {}

    open fun onStateChanged(state: PromptState) {
    }

    companion object {
        /**
         * traceTag and isTagEnabledMethod are filled on the reflective path of isTraceTagEnabled
         * and reused on later calls.
         */
        @JvmStatic
        var traceTag: Long = 0

        @JvmStatic
        var isTagEnabledMethod: Method? = null

        /**
         * Set to false by setTransitionGroupCompat after the first NoSuchMethodError below API 29;
         * nothing here sets it back to true.
         */
        @JvmStatic
        var groupApiAvailable = true

        /**
         * Shared by setViewAlphaCompat and getViewAlphaCompat; it starts true and can only drop to
         * false.
         */
        @JvmStatic
        var alphaApiAvailable = true

        /**
         * Cached reflective handle for View.mViewFlags. It is null both before the first lookup
         * and after a failed one; viewFlagsFetched tells the two cases apart.
         */
        @JvmStatic
        var mViewFlagsField: Field? = null

        @JvmStatic
        var viewFlagsFetched = false

        /**
         * When non-null, sendApiRequest signs every request with the device key, sends deviceId in
         * a header and ignores the bearer token. When null, the token is used instead.
         */
        @JvmField
        var deviceInfo: DeviceAuth? = null

        /**
         * Outlined style: a zero tint gives a transparent fill, with a 1 dp accent stroke and the
         * button-text color for label and icon. The icon block runs only for a non-null iconRes;
         * null leaves a text-only button with the same sizes and margins.
         */
        @JvmStatic
        fun createOutlinedButton(
            context: Context,
            label: String,
            iconRes: Int?,
            onClick: () -> Unit
        ): MaterialButton {
            return MaterialButton(context, null as AttributeSet?).apply {
                text = label
                isAllCaps = false
                textSize = 15.0f
                setTextColor(AppColors.buttonText)
                backgroundTintList = ColorStateList.valueOf(0)
                strokeColor = ColorStateList.valueOf(AppColors.accent)
                strokeWidth = dpToPx(context, 1)
                cornerRadius = dpToPx(context, 14)
                insetTop = 0
                insetBottom = 0
                minHeight = dpToPx(context, 50)
                iconRes?.let {
                    setIconResource(it)
                    iconTint = ColorStateList.valueOf(AppColors.buttonText)
                    iconGravity = 2
                    iconPadding = dpToPx(context, 8)
                }
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = dpToPx(context, 10)
                }
                setOnClickListener(ClickDispatcher(onClick, 2))
            }
        }

        /**
         * Filled counterpart of createOutlinedButton: accent background, bold 16 sp text in the
         * background color, 52 dp minimum height and an extra 4 dp bottom margin. Its
         * ClickDispatcher gets a different integer than the outlined builder's.
         */
        @JvmStatic
        fun createFilledButton(
            context: Context,
            label: String,
            iconRes: Int?,
            action: () -> Unit
        ): MaterialButton {
            return MaterialButton(context, null as AttributeSet?).apply {
                text = label
                isAllCaps = false
                textSize = 16.0f
                setTypeface(getTypeface(), Typeface.BOLD)
                setTextColor(AppColors.background)
                backgroundTintList = ColorStateList.valueOf(AppColors.accent)
                cornerRadius = dpToPx(context, 14)
                insetTop = 0
                insetBottom = 0
                minHeight = dpToPx(context, 52)
                iconRes?.let {
                    setIconResource(it)
                    iconTint = ColorStateList.valueOf(AppColors.background)
                    iconGravity = 2
                    iconPadding = dpToPx(context, 8)
                }
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    topMargin = dpToPx(context, 10)
                    bottomMargin = dpToPx(context, 4)
                }
                setOnClickListener(ClickDispatcher(
                    action,
                    0
                ))
            }
        }

        @JvmStatic
        @Throws(
            IOException::class,
            InvalidAlgorithmParameterException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            NoSuchProviderException::class,
            UnrecoverableKeyException::class,
            CertificateException::class
        )
        /**
         * Calls getOrCreateSigningKey first so the alias exists before its certificate is read.
         * The result is the encoded public key in standard Base64 with padding: the public half of
         * the key that signs requests in sendApiRequest.
         */
        fun getDevicePublicKeyBase64(): String {
            getOrCreateSigningKey()
            return Base64.getEncoder().encodeToString(
                KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    .getCertificate("webauth_device_signing_key_v1")
                    .publicKey.encoded
            )
        }

        @JvmStatic
        fun createVaultItem(
            token: String,
            id: String,
            itemType: String,
            ciphertext: ByteArray,
            nonce: ByteArray,
            baseVersion: Int
        ): Int {
            // Builds one item with Base64 ciphertext and nonce plus base_version, wraps it as
            // {"items":[item]} and POSTs it. The new version is read from the first element of the
            // response's items array. A response without that array or element throws
            // JSONException.
            return JSONObject()
                .put("id", id)
                .put("type", itemType).put("ciphertext", VaultCrypto.encodeBase64(ciphertext))
                .put("nonce", VaultCrypto.encodeBase64(nonce)).put("base_version", baseVersion)
                .run {
                    sendApiRequest(
                        "POST", "/v1/items", token, JSONObject().put("items", JSONArray().put(this))
                    )
                        .getJSONArray("items").getJSONObject(0).getInt("version")
                }
        }

        @JvmStatic
        fun sendApiRequest(
            method: String,
            path: String,
            token: String?,
            body: JSONObject?
        ): JSONObject {
            // payload is null when body is null. That null decides both whether a body is written
            // and which bytes are hashed for the signature.
            val payload = body?.toString()?.toByteArray(StandardCharsets.UTF_8)
            val device = deviceInfo
            // The base URL comes from the vault.api.url system property, with a built-in default.
            // path is appended as is, so callers pass it with a leading slash, as every call here
            // does.
            val connection =
                (URL(System.getProperty("vault.api.url", "https://vault.example/vault-api") + path).openConnection() as HttpURLConnection)
            connection.requestMethod = method
            // Connect timeout is 20 s and read timeout 30 s. A timeout surfaces as an IOException
            // from the write or from reading responseCode.
            connection.connectTimeout = 20000
            connection.readTimeout = 30000
            connection.setRequestProperty("Accept", "application/json")

            if (device != null) {
                // Unix time in whole seconds, as decimal text.
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                // 16 random bytes in the URL Base64 alphabet without padding, which gives 22
                // characters.
                val nonce =
                    Base64.getUrlEncoder().withoutPadding().encodeToString(VaultCrypto.randomBytes(16))
                // Hex SHA-256 of the body; an empty body is hashed when there is none
                val payloadHash = MessageDigest.getInstance("SHA-256").digest(payload ?: ByteArray(0))
                    .joinToString("") { "%02x".format(it) }
                // Five fields joined by newlines: method, path, body hash, timestamp and nonce.
                // For a GET of /v1/account with no body, these are GET, /v1/account, the hex
                // SHA-256 of zero bytes, the seconds value and the nonce, each on its own line.
                val signedContent = arrayOf(
                    method, path, payloadHash, timestamp,
                    nonce
                ).joinToString("\n")
                // Signs with SHA256withECDSA using the Keystore private key, which is created on
                // first use. The signature is sent as standard Base64.
                val signature =
                    Base64.getEncoder().encodeToString(Signature.getInstance("SHA256withECDSA").run {
                        initSign(getOrCreateSigningKey())
                        update(signedContent.toByteArray(StandardCharsets.UTF_8))
                        sign()
                    })
                // Device mode sends only the four X-WebAuth headers. A token passed by the caller
                // is not sent while deviceInfo is set.
                connection.setRequestProperty("X-WebAuth-Device", device.deviceId.toString())
                connection.setRequestProperty("X-WebAuth-Timestamp", timestamp)
                connection.setRequestProperty("X-WebAuth-Nonce", nonce)
                connection.setRequestProperty("X-WebAuth-Signature", signature)
            } else {
                // Without a device, a null token sends the request with no authentication header
                // at all.
                token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
            }

            // Content-Type and doOutput are set only when there is a body, so GET calls stay
            // bodyless.
            if (payload != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
            }

            try {
                // The body is written and its stream closed before responseCode is read, because
                // reading the response commits the request.
                payload?.let { connection.outputStream.use { stream -> stream.write(it) } }

                val responseCode = connection.responseCode
                // 2xx responses are read from inputStream and all others from errorStream. A null
                // stream or an empty body becomes an empty string, and blank text becomes an empty
                // JSONObject.
                val rawResponse =
                    (if (responseCode in 200..299) connection.inputStream else connection.errorStream)?.let {
                        BufferedReader(InputStreamReader(it, StandardCharsets.UTF_8)).use { reader ->
                            reader.readText()
                        }
                    } ?: ""
                // A non-blank body that is not a JSON object makes the JSONObject constructor
                // throw JSONException, and that happens before the status check below.
                val responseJson =
                    if (rawResponse.isBlank()) JSONObject()
                    else JSONObject(rawResponse)
                // Any non-2xx status throws ApiException. The message is the response's detail
                // field, or text like Request failed (404) when detail is absent.
                if (responseCode !in 200..299) {
                    throw ApiException(
                        responseJson.opt("detail")?.toString() ?: "Request failed ($responseCode)"
                    )
                }
                return responseJson
            } finally {
                // disconnect runs on success and on every exception, ApiException included.
                connection.disconnect()
            }
        }

        @JvmStatic
        fun createTitleBar(
            context: Context,
            title: String,
            action: (() -> Unit)?,
        ): LinearLayout {
            // Horizontal bar at least 58 dp tall. The back button is added only when action is
            // non-null. The title then fills the remaining width, through weight 1 with a zero
            // width.
            return LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(
                    dpToPx(context, 10),
                    dpToPx(context, 8),
                    dpToPx(context, 16),
                    dpToPx(context, 8)
                )
                minimumHeight = dpToPx(context, 58)
                action?.let { safeRunnable ->
                    addView(ImageButton(context).apply {
                        setImageResource(2131230871)
                        imageTintList = ColorStateList.valueOf(AppColors.textPrimary)
                        background = null
                        contentDescription = "Back"
                        setPadding(
                            dpToPx(context, 10), dpToPx(context, 10),
                            dpToPx(context, 10), dpToPx(context, 10)
                        )
                        layoutParams = LinearLayout.LayoutParams(
                            dpToPx(context, 44),
                            dpToPx(context, 44)
                        )
                        setOnClickListener(ClickDispatcher(
                            safeRunnable,
                            3
                        ))
                    })
                }
                // Style 16 makes the title bold and start-aligned, per createLabel's bits.
                addView(createLabel(context, title, 22.0f, AppColors.textPrimary, 16).apply {
                    layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply {
                        marginStart = dpToPx(context, 8)
                    }
                })
            }
        }

        @JvmStatic
        fun createScreenLayout(context: Context): LinearLayout {
            // Root column for a screen, filled with the background color. createRoundedContainer
            // starts from it and replaces that background.
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(AppColors.background)
                layoutParams = ViewGroup.LayoutParams(-1, -1)
            }
        }

        @JvmStatic
        fun createScrollableScreen(context: Context): Pair<ScrollView, LinearLayout> {
            // The ScrollView holds exactly one child, the padded content column. Callers add their
            // views to the second element of the pair, not to the ScrollView. isFillViewport
            // stretches the column to the viewport height when its content is shorter.
            val contentColumn = createContentColumn(context)
            return Pair(
                ScrollView(context).apply {
                    isFillViewport = true
                    clipToPadding = false
                    addView(contentColumn)
                    layoutParams = ViewGroup.LayoutParams(-1, -1)
                }, contentColumn
            )
        }

        @JvmStatic
        fun setSecureWindow(activity: BaseActivity) {
            activity.window.addFlags(8192)
        }

        @JvmStatic
        fun formatDateTime(timestamp: String?): String {
            // Null or blank input gives the fixed text Not recorded and never reaches the parser.
            if (timestamp == null || timestamp.isBlank()) {
                return "Not recorded"
            }
            return try {
                // Instant.parse accepts ISO-8601 instants. The result is shown in the device zone
                // and locale, with the same pattern currentTimestamp uses.
                DateTimeFormatter.ofPattern(
                    "d MMM yyyy, h:mm a",
                    Locale.getDefault()
                ).withZone(
                    ZoneId.systemDefault()
                ).format(Instant.parse(timestamp))
            } catch (e: Exception) {
                // Any parse failure falls back to the raw text with T replaced by a space, cut to
                // its first 16 characters. For an ISO timestamp, that keeps the date through the
                // minutes.
                timestamp.replace("T", " ").take(16)
            }
        }

        /**
         * Creates the coroutine without an interceptor, then wraps it with the interceptor from
         * completion's context via intercepted. It is started by resuming it with Unit through
         * DispatchedResume.resumeCancellable. If starting throws, completion is resumed with the
         * failure and the exception still reaches the caller.
         */
        @JvmStatic
        fun launchCoroutine(
            block: suspend CoroutineJob.() -> Any?,
            receiver: CoroutineJob,
            completion: CoroutineJob
        ) {
            try {
                DispatchedResume.resumeCancellable(
                    block.createCoroutineUnintercepted(receiver, completion).intercepted(),
                    Unit
                )
            } catch (e: Throwable) {
                completion.resumeWith(Result.failure(e))
                throw e
            }
        }

        // Runs the block without dispatching and returns its final state, or COROUTINE_SUSPENDED
        @JvmStatic
        fun invokeSuspendAndResume(
            param: ScopedTask,
            receiver: ScopedTask,
            block: suspend ScopedTask.() -> Any?
        ): Any? {
            // startCoroutineUninterceptedOrReturn runs the block on this thread until it first
            // suspends or finishes. A thrown exception becomes a CompletionFailure, so it passes
            // through param.resume like any other result.
            val invokeResult: Any? = try {
                block.startCoroutineUninterceptedOrReturn(receiver, param)
            } catch (e: Throwable) {
                CompletionFailure(e, false)
            }
            val suspended = COROUTINE_SUSPENDED
            if (invokeResult !== suspended) {
                // param.resume returns the job's resulting state. UNDECIDED makes the method
                // return COROUTINE_SUSPENDED, just as a suspended block does.
                val wasCompleted = param.resume(invokeResult)
                if (wasCompleted !== JobStateMarkers.UNDECIDED) {
                    // A failure state rethrows its cause. An IncompleteBox is unwrapped to its
                    // inner state; when that inner state is null, the box itself is returned.
                    if (wasCompleted is CompletionFailure) {
                        throw wasCompleted.cause
                    }
                    val boxedState = (wasCompleted as? IncompleteBox)?.state
                    return boxedState ?: wasCompleted
                }
            }
            return suspended
        }

        @JvmStatic
        fun createStatusCard(context: Context, title: String, isOnline: Boolean): MaterialCardView {
            // Non-clickable card whose icon, tint, status text and status color all follow
            // isOnline. Online shows the success color and Online; offline shows the danger color
            // and Unavailable.
            return MaterialCardView(context, null).apply {
                setCardBackgroundColor(ColorStateList.valueOf(AppColors.surface))
                strokeColor = AppColors.outline
                strokeWidth = dpToPx(context, 1)
                radius = dpToPxFloat(context, 16.0f)
                cardElevation = 0.0f
                isClickable = false
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    bottomMargin = dpToPx(context, 12)
                }

                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(
                        dpToPx(context, 16),
                        dpToPx(context, 14),
                        dpToPx(context, 16),
                        dpToPx(context, 14)
                    )

                    addView(
                        createIcon(
                            context,
                            if (isOnline) 2131230880 else 2131230884,
                            28,
                            if (isOnline) AppColors.success else AppColors.danger
                        )
                    )

                    addView(LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply {
                            marginStart = dpToPx(context, 14)
                        }
                        // The title uses style 16, bold and start-aligned. The status line uses
                        // 24, which adds bit 8 and so drops the bold.
                        addView(createLabel(context, title, 16.0f, AppColors.textPrimary, 16))
                        addView(
                            createLabel(
                                context,
                                if (isOnline) "Online" else "Unavailable",
                                13.0f,
                                if (isOnline) AppColors.success else AppColors.danger,
                                24
                            ).apply {
                                layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                                    topMargin = dpToPx(context, 2)
                                }
                            }
                        )
                    })
                })
            }
        }

        @JvmStatic
        fun setTransitionGroupCompat(group: ViewGroup, flag: Boolean) {
            // From API 29 the call is made every time. Below 29, the first NoSuchMethodError
            // clears groupApiAvailable and later calls do nothing.
            if (Build.VERSION.SDK_INT >= 29) {
                ViewGroupHelper.setTransitionGroup(group, flag)
            } else if (groupApiAvailable) {
                try {
                    ViewGroupHelper.setTransitionGroup(group, flag)
                } catch (e: NoSuchMethodError) {
                    groupApiAvailable = false
                }
            }
        }

        @JvmStatic
        fun createTextView(
            context: Context,
            value: String,
            size: Float,
            color: Int,
            isBold: Boolean,
            gravity: Int,
        ): TextView {
            // Shared base for every label builder here. Bold is applied on top of the view's
            // current typeface, so the font family is kept.
            return TextView(context).apply {
                text = value
                textSize = size
                setTextColor(color)
                if (isBold) {
                    setTypeface(typeface, Typeface.BOLD)
                }
                this.gravity = gravity
                includeFontPadding = false
            }
        }

        // Style bit 8 turns bold off; bit 16 aligns to the start instead of centering
        @JvmStatic
        fun createLabel(context: Context, text: String, size: Float, color: Int, style: Int): TextView {
            // Worked cases: style 16 gives bold and START; 24 gives regular and START; 0 gives
            // bold and CENTER; 8 gives regular and CENTER. Any other bits are ignored.
            val flags = (style and 8) == 0
            val justartionFlags = if ((style and 16) != 0) {
                Gravity.START
            } else {
                Gravity.CENTER
            }
            return createTextView(context, text, size, color, flags, justartionFlags)
        }

        @JvmStatic
        fun createClickableLabel(
            context: Context,
            text: String,
            color: Int,
            onClick: () -> Unit
        ): TextView {
            // Fixed 14 sp bold centered text with 12 dp by 8 dp padding. isClickable and
            // isFocusable are both set, so the label reacts to taps and can take keyboard focus.
            return createTextView(context, text, 14.0f, color, true, Gravity.CENTER).apply {
                setPadding(
                    dpToPx(context, 12), dpToPx(context, 8),
                    dpToPx(context, 12), dpToPx(context, 8)
                )
                isClickable = true
                isFocusable = true
                setOnClickListener(ClickDispatcher(
                    onClick,
                    1
                ))
            }
        }

        @JvmStatic
        fun currentTimestamp(): String {
            // Uses the same pattern as formatDateTime, but through SimpleDateFormat in the default
            // zone. A new formatter is built on each call, so no instance is shared between
            // threads.
            return SimpleDateFormat("d MMM yyyy, h:mm a", Locale.getDefault()).format(Date())
        }

        // Range from start up to, but not including, end
        @JvmStatic
        fun toIndexRange(start: Int, end: Int): IntRange = if (end <= Int.MIN_VALUE) IntRange.EMPTY
        else IntRange(start, end - 1)

        /**
         * Converts the AndroidX crypto wrapper to the platform one. It checks cipher, then
         * signature, then mac, then, on API 30+, the identity credential; the first non-null one
         * wins. Null input, or an object holding none of these, returns null.
         */
        @JvmStatic
        fun BiometricCrypto?.toBiometricCryptoObject(): BiometricPrompt.CryptoObject? {
            if (this == null) {
                return null
            }
            val cipher = this.cipher as Cipher?
            if (cipher != null) {
                return CryptoObjectCompat.fromCipher(cipher)
            }
            val signature = this.signature as Signature?
            if (signature != null) {
                return CryptoObjectCompat.fromSignature(signature)
            }
            val mac = this.mac as Mac?
            if (mac != null) {
                return CryptoObjectCompat.fromMac(mac)
            }
            if (Build.VERSION.SDK_INT >= 30) {
                val credential = this.identityCredential as IdentityCredential?
                if (credential != null) {
                    return IdentityCryptoCompat.fromCredential(credential)
                }
            }
            return null
        }

        @JvmStatic
        fun createLogoHeader(context: Context, logoSize: Int): LinearLayout {
            // Centered column: a square logo of logoSize dp on each side, then two fixed text
            // lines. The first is an 11 sp accent caption with 0.18 letter spacing; the second is
            // a 30 sp bold title.
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_HORIZONTAL
                setPadding(0, dpToPx(context, 18), 0, dpToPx(context, 10))

                addView(ImageView(context).apply {
                    setImageResource(2131230922)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    layoutParams = LinearLayout.LayoutParams(
                        dpToPx(context, logoSize),
                        dpToPx(context, logoSize)
                    )
                })

                addView(
                    createTextView(context, "BLUE HERON", 11.0f, AppColors.accent, true, Gravity.CENTER)
                        .apply {
                            letterSpacing = 0.18f
                            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                                topMargin = dpToPx(context, 8)
                            }
                        })

                addView(createTextView(context, "KeyHaven", 30.0f, AppColors.textPrimary, true, Gravity.CENTER)
                    .apply {
                        layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                            topMargin = dpToPx(context, 2)
                        }
                    })
            }
        }

        @JvmStatic
        fun createListItemCard(
            context: Context,
            iconRes: Int,
            title: String,
            subtitle: String,
            action: () -> Unit
        ): MaterialCardView {
            // Clickable card: a leading icon tinted in the accent color, a title and subtitle
            // column taking the remaining width, and a trailing 20 dp icon. The click listener
            // sits on the card itself, so a tap anywhere on it runs action.
            val goldColor = AppColors.accent
            return MaterialCardView(context, null).apply {
                setCardBackgroundColor(ColorStateList.valueOf(AppColors.surface))
                strokeColor = AppColors.outline
                strokeWidth = dpToPx(context, 1)
                radius = dpToPxFloat(context, 16.0f)
                cardElevation = 0.0f
                isClickable = true
                isFocusable = true
                rippleColor = ColorStateList.valueOf(android.graphics.Color.parseColor("#33D9A94B"))
                layoutParams = LinearLayout.LayoutParams(-1, -2).apply {
                    bottomMargin = dpToPx(context, 12)
                }

                addView(LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(
                        dpToPx(context, 16),
                        dpToPx(context, 15),
                        dpToPx(context, 12),
                        dpToPx(context, 15)
                    )

                    addView(createIcon(context, iconRes, 30, goldColor).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            dpToPx(context, 30),
                            dpToPx(context, 30)
                        )
                    })

                    addView(LinearLayout(context).apply {
                        orientation = LinearLayout.VERTICAL
                        layoutParams = LinearLayout.LayoutParams(0, -2, 1.0f).apply {
                            marginStart = dpToPx(context, 14)
                        }
                        addView(
                            createLabel(
                                context,
                                title,
                                17.0f,
                                AppColors.textPrimary,
                                16
                            )
                        )
                        addView(createLabel(context, subtitle, 13.0f, AppColors.textSecondary, 24).apply {
                            layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                                topMargin = dpToPx(context, 3)
                            }
                        })
                    })

                    addView(
                        createIcon(
                            context,
                            2131230881,
                            20,
                            AppColors.textSecondary
                        ).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                dpToPx(context, 20),
                                dpToPx(context, 20)
                            )
                        })
                })
                setOnClickListener(ClickDispatcher(
                    action,
                    4
                ))
            }
        }

        @JvmStatic
        fun createContentColumn(context: Context): LinearLayout {
            // Padding is 20 dp on the sides, 8 dp on top and 28 dp at the bottom.
            // createScrollableScreen places this column inside its ScrollView.
            return LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(
                    dpToPx(context, 20), dpToPx(context, 8),
                    dpToPx(context, 20), dpToPx(context, 28)
                )
                layoutParams = ViewGroup.LayoutParams(-1, -2)
            }
        }

        @JvmStatic
        fun copyToClipboard(context: Context, label: String, value: String) {
            // Plain-text clip whose label the system shows. On API 33+, the description extras
            // carry the sensitive-content flag, which asks the system to hide the value in
            // clipboard previews. If no ClipboardManager is available, nothing is copied.
            val data = ClipData.newPlainText(label, value)
            if (Build.VERSION.SDK_INT >= 33) {
                data.description.extras = PersistableBundle().apply {
                    putBoolean("android.content.extra.IS_SENSITIVE", true)
                }
            }
            context.getSystemService(ClipboardManager::class.java)?.setPrimaryClip(data)
        }

        @JvmStatic
        fun createRoundedContainer(activity: BaseActivity): LinearLayout {
            // Starts from createScreenLayout, so the background color set there is replaced here
            // by the drawable. Padding is 4 dp on every side.
            return createScreenLayout(activity).apply {
                background = DrawableLoader.getDrawable(activity, 2131230853)
                setPadding(
                    dpToPx(activity, 4), dpToPx(activity, 4),
                    dpToPx(activity, 4), dpToPx(activity, 4)
                )
            }
        }

        @JvmStatic
        fun createDivider(context: Context): View {
            // A 1 dp line in the outline color, with 14 dp of space above and below.
            return View(context).apply {
                setBackgroundColor(AppColors.outline)
                layoutParams = LinearLayout.LayoutParams(-1, dpToPx(context, 1)).apply {
                    topMargin = dpToPx(context, 14)
                    bottomMargin = dpToPx(context, 14)
                }
            }
        }

        @JvmStatic
        fun dpToPx(context: Context, dp: Int) =
            (dp * context.resources.displayMetrics.density).toInt()

        @JvmStatic
        fun dpToPxFloat(context: Context, dp: Float): Float {
            return dp * context.resources.displayMetrics.density
        }

        @JvmStatic
        @Throws(
            IOException::class, InvalidAlgorithmParameterException::class,
            KeyStoreException::class, NoSuchAlgorithmException::class,
            NoSuchProviderException::class, UnrecoverableKeyException::class,
            CertificateException::class
        )
        fun getOrCreateSigningKey(): PrivateKey {
            // Each call loads the AndroidKeyStore and looks up the alias. A new P-256 key pair is
            // generated under that alias only when no private key is stored, so repeated calls
            // return the same key. The key needs no user authentication, so requests are signed
            // without prompting.
            var key = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                .getKey("webauth_device_signing_key_v1", null) as? PrivateKey
            if (key != null) {
                return key
            }
            // The SHA-256 digest matches the SHA256withECDSA signatures made in sendApiRequest.
            // The generated private key is stored in key and returned.
            KeyPairGenerator.getInstance("EC", "AndroidKeyStore").apply {
                initialize(
                    KeyGenParameterSpec.Builder(
                        "webauth_device_signing_key_v1",
                        12
                    ).setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                        .setDigests("SHA-256").setUserAuthenticationRequired(false).build()
                )
            }.generateKeyPair().private.also { key = it }

            return key!!
        }

        @JvmStatic
        fun createInputField(
            context: Context,
            label: String,
            placeholder: String,
            isPassword: Boolean,
            mask: Int,
        ): Pair<LinearLayout, TextInputEditText> {
            // Bit 4 of mask overrides isPassword. Mask 4 with isPassword true gives a plain field;
            // mask 0 keeps isPassword as given.
            val usePasswordStyle = if ((mask and 4) != 0) false else isPassword
            // editText is the outer column returned as the first element. It holds a 12 sp
            // secondary-colored label, style 16, above the boxed input.
            val editText = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(-1, -2)

                addView(createLabel(context, label, 12.0f, AppColors.textSecondary, 16).apply {
                    letterSpacing = 0.02f
                    layoutParams = LinearLayout.LayoutParams(-2, -2).apply {
                        topMargin = dpToPx(context, 14)
                        bottomMargin = dpToPx(context, 6)
                    }
                })
            }

            // Assigned inside the TextInputLayout apply block, before the return reads it.
            lateinit var input: TextInputEditText
            editText.addView(TextInputLayout(context, null).apply {
                setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE)
                setBoxBackgroundColor(AppColors.inputBackground)
                setBoxStrokeColorStateList(ColorStateList.valueOf(AppColors.accent))
                setBoxStrokeWidth(dpToPx(context, 1))
                setBoxCornerRadii(
                    dpToPxFloat(context, 12.0f),
                    dpToPxFloat(
                        context,
                        12.0f
                    ), dpToPxFloat(context, 12.0f), dpToPxFloat(context, 12.0f)
                )
                isHintEnabled = false
                // In password style, autofill is excluded for the layout and its descendants and
                // for the input. The end icon toggles visibility and the input type becomes text
                // password. Other fields are plain single-line text.
                if (usePasswordStyle) importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                if (usePasswordStyle) endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
                layoutParams = LinearLayout.LayoutParams(-1, -2)

                input = TextInputEditText(context, null).apply {
                    hint = placeholder
                    setHintTextColor(AppColors.textHint)
                    setTextColor(AppColors.textPrimary)
                    textSize = 16.0f
                    setPadding(
                        dpToPx(context, 14), dpToPx(context, 14),
                        dpToPx(context, 14), dpToPx(context, 14)
                    )
                    background = null
                    inputType =
                        if (usePasswordStyle) InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_TEXT
                    maxLines = 1
                    if (usePasswordStyle) {
                        importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
                    }
                }
                addView(input)
            })
            return Pair(editText, input)
        }

        @JvmStatic
        fun parseVaultItem(id: String, version: Int, json: String): VaultItem {
            // id and version come from the caller, not from json. Missing keys give empty strings,
            // except type, which defaults to login, and folder, which defaults to Firm. A json
            // string that is not an object throws JSONException.
            val itemJson = JSONObject(json)
            return VaultItem(
                id, itemJson.optString("type", "login"),
                itemJson.optString("title"), itemJson.optString("username"),
                itemJson.optString("password"), itemJson.optString("url"),
                itemJson.optString("notes"), version,
                itemJson.optString("folder", "Firm")
            )
        }

        @JvmStatic
        fun fetchAccountInfo(token: String): RemoteAccount {
            // GET /v1/account. When exists is false, kdfConfig stays null and no kdf field is
            // read. When it is true, kdf_params and kdf_salt are required, and a missing one
            // throws JSONException.
            return sendApiRequest("GET", "/v1/account", token, null).run {
                val exists = optBoolean("exists", false)
                val kdfConfig = this.takeIf { exists }?.let { account ->
                    val kdfParams = account.getJSONObject("kdf_params")
                    // Missing parameters default to 65536 KiB of memory, 3 iterations, parallelism
                    // 1 and a 32-byte hash. The salt is standard Base64; a malformed value throws
                    // IllegalArgumentException.
                    KdfConfig(
                        Base64.getDecoder().decode(account.getString("kdf_salt")),
                        kdfParams.optInt("memory_kib", 65536),
                        kdfParams.optInt("iterations", 3),
                        kdfParams.optInt("parallelism", 1),
                        kdfParams.optInt("hash_len", 32)
                    )
                }
                // validate runs only for an existing account. Whatever it throws reaches the
                // caller before any RemoteAccount is built.
                kdfConfig?.validate()
                // email defaults to an empty string, has_recovery to false and device_id to 0.
                RemoteAccount(exists, optString("email"), kdfConfig, optBoolean("has_recovery", false),
                    optInt("device_id", 0))
            }
        }

        @JvmStatic
        fun getBiometricErrorString(context: Context?, errorCode: Int): String {
            // A null context gives an empty string. Codes 7 and 9 share one message. Any unlisted
            // code is logged as an error and mapped to a generic message.
            if (context == null) {
                return ""
            }
            when (errorCode) {
                1 -> return context.getString(2131820648)
                7, 9 -> return context.getString(2131820650)
                10 -> return context.getString(2131820652)
                11 -> return context.getString(2131820651)
                12 -> return context.getString(2131820649)
                else -> {
                    Log.e("BiometricUtils", "Unknown error code: $errorCode")
                    return context.getString(2131820615)
                }
            }
        }

        @JvmStatic
        fun createIcon(context: Context, iconRes: Int, sizeDp: Int, tint: Int) = ImageView(context).apply {
            setImageResource(iconRes)
            imageTintList = ColorStateList.valueOf(tint)
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = LinearLayout.LayoutParams(
                dpToPx(context, sizeDp),
                dpToPx(context, sizeDp)
            )
        }

        @JvmStatic
        fun createEditItemIntent(context: Context, item: VaultItem): Intent {
            // Each field of the item goes into an extra named after it, password included. id and
            // version are sent alongside the fields that parseVaultItem reads from JSON.
            return Intent(context, EditItemActivity::class.java).apply {
                putExtra("id", item.id)
                putExtra("version", item.version)
                putExtra("type", item.type)
                putExtra("title", item.title)
                putExtra("username", item.username)
                putExtra("password", item.password)
                putExtra("url", item.url)
                putExtra("notes", item.notes)
                putExtra("folder", item.folder)
            }
        }

        @JvmStatic
        fun isBit15Set(value: Int): Boolean {
            // 32768 is 1 shl 15. So 32768 and 32783 return true, and 15 returns false.
            return (value and 32768) != 0
        }

        // Uses Trace.isEnabled when available, else the hidden isTagEnabled through reflection
        @JvmStatic
        fun isTraceTagEnabled(): Boolean {
            // While isTagEnabledMethod is null, Trace.isEnabled is tried first. Only a
            // NoSuchMethodError or NoClassDefFoundError falls through to reflection. Once
            // reflection has cached the method, this first branch is skipped on every later call.
            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
            } catch (e: NoClassDefFoundError) {
            }
            return try {
                if (isTagEnabledMethod == null) {
                    val traceClass = Trace::class.java
                    // TRACE_TAG_APP is read before the method is cached, so traceTag is set
                    // whenever isTagEnabledMethod is non-null.
                    traceTag = traceClass.getField("TRACE_TAG_APP").getLong(null)
                    val longType = java.lang.Long.TYPE
                    isTagEnabledMethod = traceClass.getMethod(
                        "isTagEnabled", *arrayOf<Class<*>?>(
                            longType
                        )
                    )
                }
                isTagEnabledMethod!!.invoke(null, traceTag) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled is rethrown unwrapped when it is a
                // RuntimeException, and wrapped otherwise. Lookup failures, such as a missing
                // field or method, are logged at verbose level and give false.
                if (e is InvocationTargetException) {
                    val cause = e.cause
                    if (cause is RuntimeException) {
                        throw cause
                    }
                    throw RuntimeException(cause)
                }
                Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                false
            }
        }

        @JvmStatic
        fun isAuthenticatorsAllowed(authenticators: Int): Boolean {
            // Accepted values: 15, 255, 0 and 33023 (32768 plus 255) on any API level. 32768 is
            // accepted only from API 30. 32783 (32768 plus 15) is accepted on any level except 28
            // and 29. Every other value returns false.
            if (authenticators != 15 && authenticators != 255) {
                if (authenticators != 32768) {
                    if (authenticators != 32783) {
                        return authenticators == 33023 || authenticators == 0
                    }
                    return Build.VERSION.SDK_INT < 28 || Build.VERSION.SDK_INT > 29
                } else if (Build.VERSION.SDK_INT >= 30) {
                    return true
                } else {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun getOrCreateBiometricKey(): SecretKey {
            // An entry that is missing, or is not a SecretKey, leaves key null and leads to
            // generation below.
            var key = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    .getKey("webauth_vault_biometric_key", null) as? SecretKey
            // A key invalidated by a new enrollment stays stored but fails every init; it is
            // deleted so that a fresh one is generated below.
            try {
                // A test init of an AES/GCM cipher detects the invalidated key. Any exception
                // other than KeyPermanentlyInvalidatedException propagates to the caller.
                key?.let { Cipher.getInstance("AES/GCM/NoPadding").init(Cipher.ENCRYPT_MODE, it) }
            } catch (e: KeyPermanentlyInvalidatedException) {
                KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                    .deleteEntry("webauth_vault_biometric_key")
                key = null
            }
            if (key != null) {
                return key
            }
            // AES-256 in GCM with no padding. Every use requires user authentication, and
            // enrolling a new biometric invalidates the key, so the next lookup deletes it and
            // generates a fresh one.
            val builder = KeyGenParameterSpec.Builder(
                "webauth_vault_biometric_key", 3
            ).setBlockModes("GCM").setEncryptionPaddings("NoPadding").setKeySize(256)
                .setUserAuthenticationRequired(true).setInvalidatedByBiometricEnrollment(true)

            // From API 30, the builder goes through KeyGenCompat.setUnlockedDeviceRequired.
            // Earlier levels set the authentication validity to -1 seconds instead.
            if (Build.VERSION.SDK_INT >= 30) {
                KeyGenCompat.setUnlockedDeviceRequired(builder)
            } else {
                builder.setUserAuthenticationValidityDurationSeconds(-1)
            }
            // The new key is stored under the same alias, so the next call finds it through the
            // lookup above.
            return KeyGenerator.getInstance("AES", "AndroidKeyStore").apply {
                init(builder.build())
            }.generateKey()
        }

        @JvmStatic
        fun fetchDeviceList(token: String): ArrayList<DeviceInfo> {
            // A response without a devices array gives an empty list. Indices come from
            // toIndexRange(0, length): a length of 3 visits 0, 1 and 2, and a length of 0 visits
            // none.
            val list = sendApiRequest("GET", "/v1/devices", token, null).run {
                optJSONArray("devices") ?: JSONArray()
            }
            return toIndexRange(0, list.length()).map { index ->
                val device = list.getJSONObject(index)
                // A missing location object makes all four location fields null. A location object
                // that lacks a key gives NaN from optDouble, or an empty string from optString. id
                // is read with getInt and throws JSONException when missing.
                val location = device.optJSONObject("location")
                DeviceInfo(
                    device.getInt("id"), device.optString("name"),
                    device.optString("last_seen"), device.optBoolean("disabled", false),
                    device.optBoolean("is_current", false),
                    device.optInt("pending_commands", 0),
                    location?.optDouble("latitude"),
                    location?.optDouble("longitude"),
                    location?.optDouble("accuracy"),
                    location?.optString("recorded_at")
                )
            }.toCollection(ArrayList(list.length()))
        }
    }

}
