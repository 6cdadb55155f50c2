UPDATE songs SET title = 'Evening Light' WHERE position = 1
INSERT INTO no_such_table VALUES (1)
