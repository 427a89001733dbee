/*
 * immutable registration record whose implementation AutoValue generates. Each with* method copies
 * the state through toBuilder, changes a few fields and builds a new instance, leaving the
 * receiver unchanged. builder() presets status ATTEMPT_MIGRATION and zero timestamp and expiration
 * time, so DEFAULT reports needsRegistration() and isAttemptMigration() as true. The status
 * predicates each compare getStatus() with one or two RegistrationStatuses values.
 */
package app.registration;

import com.google.auto.value.AutoValue;

import nullness.NonNull;
import nullness.Nullable;

@AutoValue
public abstract class RegistrationState {

  @NonNull
  public static RegistrationState DEFAULT = RegistrationState.builder().build();

  @NonNull
  public static Builder builder() {
    return new AutoValue_RegistrationState.Builder()
        .setTimestamp(0)
        .setStatus(RegistrationStatuses.Status.ATTEMPT_MIGRATION)
        .setExpirationTime(0);
  }

  public boolean isRegisterError() {
    return getStatus() == RegistrationStatuses.Status.REGISTER_ERROR;
  }

  /**
   * true for NOT_GENERATED and ATTEMPT_MIGRATION, so isAttemptMigration() implies this.
   */
  public boolean needsRegistration() {
    return getStatus() == RegistrationStatuses.Status.NOT_GENERATED || getStatus() == RegistrationStatuses.Status.ATTEMPT_MIGRATION;
  }

  public boolean isRegistered() {
    return getStatus() == RegistrationStatuses.Status.REGISTERED;
  }

  public boolean isUnregistered() {
    return getStatus() == RegistrationStatuses.Status.UNREGISTERED;
  }

  public boolean isAttemptMigration() {
    return getStatus() == RegistrationStatuses.Status.ATTEMPT_MIGRATION;
  }

  @NonNull
  public RegistrationState withToken(@NonNull String token, long expirationTime, long timestamp) {
    return this.toBuilder().setToken(token).setExpirationTime(expirationTime).setTimestamp(timestamp).build();
  }

  @NonNull
  public RegistrationState withoutToken() {
    return this.toBuilder().setToken(null).build();
  }

  @NonNull
  public RegistrationState withError(@NonNull String errorMessage) {
    return this.toBuilder().setErrorMessage(errorMessage).setStatus(RegistrationStatuses.Status.REGISTER_ERROR).build();
  }

  @NonNull
  public RegistrationState withNotGenerated() {
    return this.toBuilder().setStatus(RegistrationStatuses.Status.NOT_GENERATED).build();
  }

  @NonNull
  public RegistrationState withRegistration(@NonNull String instanceId, @NonNull String senderId, long timestamp, @Nullable String token, long expirationTime) {
    return this.toBuilder().setInstanceId(instanceId).setStatus(RegistrationStatuses.Status.REGISTERED).setToken(token).setSenderId(senderId).setExpirationTime(expirationTime).setTimestamp(timestamp).build();
  }

  @NonNull
  public RegistrationState withUnregistered(@NonNull String instanceId) {
    return this.toBuilder().setInstanceId(instanceId).setStatus(RegistrationStatuses.Status.UNREGISTERED).build();
  }

  @Nullable
  public abstract String getToken();

  public abstract long getExpirationTime();

  @Nullable
  public abstract String getInstanceId();

  @Nullable
  public abstract String getErrorMessage();

  @Nullable
  public abstract String getSenderId();

  @NonNull
  public abstract RegistrationStatuses.Status getStatus();

  public abstract long getTimestamp();

  @NonNull
  public abstract Builder toBuilder();

  @AutoValue.Builder
  public abstract static class Builder {

    @NonNull
    public abstract Builder setToken(@Nullable String token);

    @NonNull
    public abstract Builder setExpirationTime(long expirationTime);

    @NonNull
    public abstract Builder setInstanceId(@NonNull String instanceId);

    @NonNull
    public abstract Builder setErrorMessage(@Nullable String errorMessage);

    @NonNull
    public abstract Builder setSenderId(@Nullable String senderId);

    @NonNull
    public abstract Builder setStatus(@NonNull RegistrationStatuses.Status status);

    @NonNull
    public abstract Builder setTimestamp(long timestamp);

    @NonNull
    public abstract RegistrationState build();
  }
}
