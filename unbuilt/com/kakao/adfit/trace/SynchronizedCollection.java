/*
 * Wraps a collection so that each Collection operation except iterator() runs inside a
 * synchronized block on one lock object. This makes single calls atomic against other calls made
 * through the wrapper. Every method delegates to getCollection(), and the lock is the wrapper
 * itself.
 */
package com.kakao.adfit.trace;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

class SynchronizedCollection<E> implements Collection<E>, Serializable {
   /**
    * Returns whatever the wrapped collection returns, so adding a duplicate to a wrapped Set
    * yields false.
    */
   @Override
   public boolean add(E element) {
      synchronized(this.lock) {
         return this.getCollection().add(element);
      }
   }

   @Override
   public boolean addAll(Collection<? extends E> elements) {
      synchronized(this.lock) {
         return this.getCollection().addAll(elements);
      }
   }

   @Override
   public void clear() {
      synchronized(this.lock) {
         this.getCollection().clear();
      }
   }

   @Override
   public boolean contains(Object element) {
      synchronized(this.lock) {
         return this.getCollection().contains(element);
      }
   }

   @Override
   public boolean containsAll(Collection<?> elements) {
      synchronized(this.lock) {
         return this.getCollection().containsAll(elements);
      }
   }

   @Override
   public boolean isEmpty() {
      synchronized(this.lock) {
         return this.getCollection().isEmpty();
      }
   }

   // Not synchronized: callers must hold the lock while iterating.
   @Override
   public Iterator<E> iterator() {
      return this.getCollection().iterator();
   }

   @Override
   public boolean remove(Object element) {
      synchronized(this.lock) {
         return this.getCollection().remove(element);
      }
   }

   @Override
   public boolean removeAll(Collection<?> elements) {
      synchronized(this.lock) {
         return this.getCollection().removeAll(elements);
      }
   }

   @Override
   public boolean retainAll(Collection<?> elements) {
      synchronized(this.lock) {
         return this.getCollection().retainAll(elements);
      }
   }

   @Override
   public int size() {
      synchronized(this.lock) {
         return this.getCollection().size();
      }
   }

   @Override
   public Object[] toArray() {
      synchronized(this.lock) {
         return this.getCollection().toArray();
      }
   }

   @Override
   public String toString() {
      synchronized(this.lock) {
         return this.getCollection().toString();
      }
   }

   /**
    * The copy is taken while holding the lock, so it cannot see a half-finished change made
    * through the wrapper.
    */
   @Override
   public <T> T[] toArray(T[] array) {
      synchronized(this.lock) {
         return this.getCollection().toArray(array);
      }
   }

   /**
    * Every locked method goes through this getter, so a subclass that overrides it changes what
    * they all act on. Calls made directly on the returned collection skip the lock.
    */
   public Collection<E> getCollection() {
      return this.collection;
   }

   /**
    * Package-private so that code in the same package can synchronize on the same object.
    */
   final Object lock;
   private final Collection<E> collection;

   public SynchronizedCollection(Collection<E> collection) {
      // Failing here keeps a null from reaching the delegating calls later.
      if (collection == null) {
         throw new NullPointerException("Collection must not be null.");
      } else {
         this.collection = collection;
         this.lock = this;
      }
   }
}
