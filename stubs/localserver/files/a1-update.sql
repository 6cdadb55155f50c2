UPDATE songs SET title = 'Evening Light' WHERE position = 1
